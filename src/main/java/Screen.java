import javax.microedition.lcdui.Graphics;

// What GameCanvas hands its paint and input events to
public interface Screen {
    void paint(Graphics g);

    void keyPressed(int k);

    void keyReleased(int k);

    /**
     * Press, drag and release arrive as separate calls; any drag state between them is kept by the
     * screen.
     */
    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);
}
