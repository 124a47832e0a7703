/*
 * Runs the game's login and account-registration screen. It lays out account, password and
 * repeat-password text fields, sends key and pointer input to whichever field is active, and
 * paints the panel, logo, labels, the remember checkbox or rotating gameplay tips. Soft keys and
 * menu entries are Callback objects that report back to onAction with numeric codes. onAction
 * builds the main menu and the server list, switches register mode, saves preferences as Callback
 * bytes and strings, and starts login or registration through ServerHandler. focusIndex, the
 * fields' active flags and rightCommand must be changed together, as processInput and the
 * register-mode actions do.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

/**
 * Implements ScreenListener so the Callbacks it creates with `this` come back to onAction with
 * their action codes (1000s for menu entries, 2000s for soft keys, 3000s for network choice, 4000
 * for registration consent, 20001-20004 for servers).
 */
public final class LoginScreen extends BaseScreen implements ScreenListener {
    /**
     * Capped at 30 characters and active from construction, so the first keys typed land here.
     */
    private TextField accountField;

    private TextField passwordField;

    /**
     * Only updated, painted and given keys while registerMode is true.
     */
    private TextField repeatPasswordField;

    // 0 = account field, 1 = password field, 2 = repeat password field / remember checkbox
    private int focusIndex;

    /**
     * Screen width minus 30, clamped to 70..99; e.g. width 240 gives 210, clamped to 99, and width
     * 96 gives 66, raised to 70.
     */
    private int fieldWidth;

    /**
     * Eased toward targetScrollY in update; start() resets it to -50 so the easing runs again each
     * time the screen is shown.
     */
    private int scrollY;

    private int targetScrollY;

    /**
     * Decides whether login saves or blanks the stored account and password; toggled by the 2001
     * soft key or a tap on the checkbox area.
     */
    private boolean rememberAccount = false;

    /**
     * Shows the repeat-password field, hides the remember checkbox and turns the left soft key
     * into the register command.
     */
    private boolean registerMode = false;

    private Callback loginCommand;

    private Callback rememberCommand;

    private Callback registerCommand;

    private Callback menuCommand;

    /**
     * When non-empty, the hotline action dials this number; while it is empty the same action
     * reconnects instead.
     */
    private String supportPhone = "";

    /**
     * Static so it outlives this screen instance; once set, the server list built for action 2000
     * starts with a local server entry.
     */
    private static boolean localServerEnabled = false;

    /**
     * Loaded once per screen instance; paint skips the logo when loading returned null.
     */
    private Image logoImage = GameState.loadImage("/tt.png");

    /**
     * Shown one at a time during login; login picks the first from GameState.tick and update
     * advances through them.
     */
    private String[] tips = {
        "Đối với máy có bàn phím, bạn có thể gán phím tắt cho các phím 7,8,9 hoặc Q,W,E để sử dụng kỹ năng",
        "Cừu sát sẽ làm tăng 2 điểm hiếu chiến. Đồ sát sẽ làm tăng 1 điểm hiếu chiến",
        "Đối với Kiếm, Kunai, Đao: Nên tăng Sức Mạnh, Thể Lực, Thân pháp",
        "Đối với Cung, Phi Tiêu, Quạt: Nên tăng Chakra, Thể Lực, Thân pháp",
        "Lập tổ đội đi luyện cùng nhau bạn sẽ nhận được nhiều kinh nghiệm hơn và làm nhiệm vụ nhanh hơn",
        "Để giảm hiếu chiến, bạn phải bị người khác đánh trọng thương. Vào đấu trường để thi đấu để giảm",
        "Khi tách đá khỏi trang bị, bạn sẽ thu lại một nửa số đá ép vào lúc đầu",
        "Bạn có thể đổi Xu từ Yên, với điều kiện có đủ điểm hoạt động",
        "Bạn sẽ có phần thưởng nếu đạt thành tích cao nhất trong đấu trường mỗi ngày",
        "Để vào khu vực đấu trường, hãy tìm Rikudou đứng ở mỗi trường",
        "Bạn có thể tăng tỉ lệ thành công khi nâng cấp đồ bằng cách chọn phương pháp Cẩn Thận, nhưng sẽ tốn Lượng",
        "Bạn được tặng 6 lượng khi vừa tạo nhân vật, và 10 lượng khi đạt cấp độ 20",
        "Tiền Lượng được chia sẻ cho 3 nhân vật trong 1 tài khoản"
    };

    /**
     * After the constructor's two += 35 steps this equals the repeat-password field's y, which is
     * where paint draws the remember checkbox outside register mode.
     */
    private int fieldY;

    /**
     * The current tip wrapped to screen width minus 40; null until the first login.
     */
    private String[] tipLines;

    /**
     * -1 means no tip has been chosen yet, which keeps update from rotating tips before login.
     */
    private int tipIndex = -1;

    /**
     * The next four fields drive the bounce step in update: speed is the change in velocity per
     * tick, direction is +1 or -1, and offset starts 40 below its turning point at 0.
     */
    private int animSpeed = 2;

    private int animVelocity = 0;

    private int animOffset = -40;

    private int animDirection = 1;

    /**
     * Set once a login request is sent; paint then shows the version string held by NetSession
     * instead of the built-in one.
     */
    public static boolean connecting;

    /**
     * Runs each time the screen becomes current, after the constructor has picked Terrain.variant.
     */
    public final void start() {
        this.scrollY = -50;
        Layout.height = GameState.screenHeight;
        GameState.setTheme(Terrain.variant);
        super.start();
        if (Layout.header != null) {
            Layout.header = null;
        }

        if (GameState.serverMenu != null) {
            GameState.serverMenu = new HorizontalMenu();
        }

        int c;
        // Saved byte 1 means GPRS and 2 means 3G/Wifi, matching saveNetworkType. A value of 0 or
        // below, such as no saved choice, opens the network prompt. Any other positive value
        // leaves useGprs as it was.
        if ((c = Callback.loadByte("isGPRS")) > 0) {
            if (c == 1) {
                GameState.useGprs = true;
            } else if (c == 2) {
                GameState.useGprs = false;
            }
        } else {
            this.showNetworkChoice();
        }
    }

    public LoginScreen() {
        // currentTimeMillis % 9 gives 0..8; 5 and 6 are folded into 4, so 4 comes up three times
        // as often as each other variant.
        Terrain.variant = (byte)(System.currentTimeMillis() % 9L);
        if (Terrain.variant == 5 || Terrain.variant == 6) {
            Terrain.variant = 4;
        }

        Layout.setCompact(true);
        Layout.timer = 100;
        // Taller screens get a scroll target 15 pixels higher, to make room above the panel.
        if (GameState.screenHeight > 200) {
            this.targetScrollY = GameState.centerY - 80;
        } else {
            this.targetScrollY = GameState.centerY - 65;
        }

        this.scrollY = -50;
        this.fieldWidth = GameState.screenWidth - 30;
        if (this.fieldWidth < 70) {
            this.fieldWidth = 70;
        }

        if (this.fieldWidth > 99) {
            this.fieldWidth = 99;
        }

        // Base row for the account field; screens 160 pixels tall or less pin it to 20, since the
        // logo is not drawn there.
        this.fieldY = GameState.centerY - BaseScreen.rowHeight - 5;
        if (GameState.screenHeight <= 160) {
            this.fieldY = 20;
        }

        this.accountField = new TextField();
        this.accountField.label = "Tên tài khoản";
        this.accountField.x = GameState.centerX - 20;
        this.accountField.y = this.fieldY;
        this.accountField.width = this.fieldWidth;
        this.accountField.height = BaseScreen.rowHeight + 2;
        this.accountField.active = true;
        this.accountField.setMaxLength(30);
        TextField.midlet = GameMidlet.midlet;
        TextField.canvas = GameCanvas.instance;
        this.passwordField = new TextField();
        this.passwordField.label = "Mật khẩu";
        this.passwordField.x = GameState.centerX - 20;
        // Fields are stacked 35 pixels apart, and fieldY is advanced in place so it follows the
        // last field.
        this.passwordField.y = (this.fieldY += 35);
        this.passwordField.width = this.fieldWidth;
        this.passwordField.height = BaseScreen.rowHeight + 2;
        this.passwordField.active = false;
        this.passwordField.setMaxLength(20);
        this.repeatPasswordField = new TextField();
        this.repeatPasswordField.label = "Nhập lại mật khẩu";
        this.repeatPasswordField.x = GameState.centerX - 20;
        this.repeatPasswordField.y = (this.fieldY += 35);
        this.repeatPasswordField.width = this.fieldWidth;
        this.repeatPasswordField.height = BaseScreen.rowHeight + 2;
        this.repeatPasswordField.active = false;
        this.repeatPasswordField.setMaxLength(20);
        // Remember defaults to on; a saved byte of 2 turns it off, and any value other than 1 or 2
        // keeps the default.
        this.rememberAccount = true;
        int c;
        if ((c = Callback.loadByte("check")) == 1) {
            this.rememberAccount = true;
        } else if (c == 2) {
            this.rememberAccount = false;
        }

        this.accountField.setText(Callback.loadString("acc"));
        this.passwordField.setText(Callback.loadString("pass"));
        this.accountField.setText(null);
        this.passwordField.setText(null);
        this.focusIndex = 0;
        this.loginCommand = new Callback(GameState.screenWidth > 200 ? "Đăng nhập" : "Đ.Nhập", this, 2000, null);
        this.rememberCommand = new Callback("Nhớ", this, 2001, null);
        this.registerCommand = new Callback("Đăng ký", this, 2002, null);
        this.centerCommand = this.menuCommand = new Callback("Menu", this, 2003, null);
        // Online, or on screens narrower than 320, login is on the left soft key and the right key
        // edits the focused field. Offline wide screens put login on the right. update reassigns
        // these every tick.
        if (!GameState.offline || GameState.screenWidth < 320) {
            this.leftCommand = this.loginCommand;
            this.rightCommand = this.accountField.command;
        } else {
            this.leftCommand = null;
            this.rightCommand = this.loginCommand;
        }

    }

    /**
     * The two choices come back as 3000 (3G/Wifi) and 3001 (GPRS); onAction saves the choice and
     * goes back.
     */
    private void showNetworkChoice() {
        GameState.messageScreen.setMessage(
        "Bạn đang sử dụng mạng gì? (Bạn có thể chọn lại từ Menu)",
        new Callback("3G/Wifi", this, 3000, null), null,
        new Callback("GPRS", this, 3001, null)
        );
        GameState.currentScreen = GameState.messageScreen;
    }

    private static void saveNetworkType(boolean useGprs) {

        GameState.useGprs = useGprs;
        // Stored as 1 for GPRS and 2 otherwise, the encoding start() reads back.
        Callback.saveByte("isGPRS", useGprs ? 1 : 2);
    }

    /**
     * The checks run in order and the first failure shows its message and stops, so an empty
     * account name never reaches the character scan.
     */
    private void register() {
        if (this.accountField.getText().equals("")) {
            GameState.showMessage(
            "Bạn chưa nhập tên tài khoản");
        } else {
            char[] characters = this.accountField.getText().toCharArray();

            for(int i = 0; i < characters.length; ++i) {
                if (!TextField.isValidChar(characters[i])) {
                    GameState.showMessage(
                    "Tài khoản không được có ký tự đặt biệt.");
                    return;
                }
            }

            if (this.passwordField.getText().equals("")) {
                GameState.showMessage("Bạn chưa nhập mật khẩu lần một.");
            } else if (this.repeatPasswordField.getText().equals("")) {
                GameState.showMessage("Bạn chưa nhập mật khẩu lần hai.");
            } else if (this.accountField.getText().length() < 5) {
                GameState.showMessage("Tên tài khoản phải nhiều hơn 5 ký tự");
            } else if (!this.passwordField.getText().equals(this.repeatPasswordField.getText())) {
                GameState.showMessage("Mật khẩu không chính xác.");
            } else {
                // Consent returns action 4000 to this screen, which sends the registration;
                // refusal goes to GameState.listener with 8882.
                GameState.messageScreen.setMessage(
                "Để đăng ký với tên " + this.accountField.getText() + ", bạn phải đồng ý với quy định của trò chơi.",
                new Callback("Đồng ý", this, 4000, null), null,
                new Callback("Không", GameState.listener, 8882, null));
                GameState.currentScreen = GameState.messageScreen;
            }
        }
    }

    private void login() {
        // Picks a starting tip from the current tick; e.g. tick 27 with 13 tips gives tip 1.
        this.tipIndex = GameState.tick % this.tips.length;
        this.tipLines = Font.normalFont.wrapToArray(this.tips[this.tipIndex], GameState.screenWidth - 40);
        // The account name is lowercased and trimmed, the password only trimmed, and both are
        // saved that way when remember is on.
        String username = this.accountField.getText().toLowerCase().trim();
        String password = this.passwordField.getText().trim();
        // test credentials unlock the local server entry
        if (username.equals("a") && password.equals("a")) {
            localServerEnabled = true;
        }

        // An empty account name does nothing. An empty password moves focus to the password field
        // with the same flag changes processInput makes for focus 1.
        if (username != null && password != null && !username.equals("")) {
            if (password.equals("")) {
                this.focusIndex = 1;
                this.accountField.active = false;
                this.passwordField.active = true;
                this.rightCommand = this.passwordField.command;
            } else {
                GameState.showStatus("Đang kết nối");
                GameState.showLoading();
                GameState.showStatus("Đang đăng nhập");
                // Drops any existing connection before the login request, so the request goes out
                // on the server chosen by the calling action.
                ServerHandler.getInstance().disconnect();
                ServerHandler.getInstance().login(username, password, "0.6.6");
                connecting = true;
                // The remember flag is written as 1 or 2 and the credentials are saved or cleared;
                // the constructor reads the same keys back.
                if (this.rememberAccount) {
                    Callback.saveByte("check", 1);
                    Callback.saveString("acc", username);
                    Callback.saveString("pass", password);
                } else {
                    Callback.saveByte("check", 2);
                    Callback.saveString("acc", "");
                    Callback.saveString("pass", "");
                }
            }
        }
    }

    public final void update() {
        // Layout.timer runs from 100 up to screenWidth*3+100 and then wraps back to 100; e.g. at
        // width 240 it wraps after passing 820.
        if (++Layout.timer > GameState.screenWidth * 3 + 100) {
            Layout.timer = 100;
        }

        GameState.log("LGU1", 0);
        this.accountField.update();
        this.passwordField.update();
        GameState.log("LGU2", 0);
        if (this.registerMode) {
            this.repeatPasswordField.update();
        }

        GameState.log("LGU3", 0);
        if (this.targetScrollY != this.scrollY) {
            // Moves half the remaining distance each tick; e.g. from -50 toward 60 it steps to 5,
            // then 32, then 46.
            this.scrollY += this.targetScrollY - this.scrollY >> 1;
        }

        GameState.log("LGU4", 0);
        // Offline, the main action sits on the right soft key. Online it sits on the left, and
        // focus 2 outside register mode turns the left key into the remember toggle.
        if (GameState.offline) {
            this.leftCommand = null;
            if (this.registerMode) {
                this.rightCommand = this.registerCommand;
            } else {
                this.rightCommand = this.loginCommand;
            }
        } else if (this.registerMode) {
            this.leftCommand = this.registerCommand;
        } else if (this.focusIndex == 2) {
            this.leftCommand = this.rememberCommand;
            if (this.rememberAccount) {
                // The label shows what pressing will do: drop the remembered account when it is
                // on, remember it when it is off.
                this.leftCommand.label = "Bỏ";
            } else {
                this.leftCommand.label = "Nhớ";
            }
        } else {
            this.leftCommand = this.loginCommand;
        }

        GameState.log("LGU5", 0);
        // bounce animation
        if (this.animVelocity >= 0) {
            this.animOffset += this.animDirection * this.animVelocity;
            this.animVelocity += this.animDirection * this.animSpeed;
            if (this.animVelocity <= 0) {
                this.animDirection = -this.animDirection;
            }

            if (this.animOffset > 0) {
                this.animDirection = -this.animDirection;
                this.animVelocity -= 2 * this.animSpeed;
            }
        }

        GameState.log("LGU6", 0);
        // After the first login, moves to the next tip every 100 ticks and wraps to the first
        // after the last one.
        if (this.tipIndex >= 0 && GameState.tick % 100 == 0) {
            ++this.tipIndex;
            if (this.tipIndex >= this.tips.length) {
                this.tipIndex = 0;
            }

            this.tipLines = Font.normalFont.wrapToArray(this.tips[this.tipIndex], GameState.screenWidth - 40);
        }

    }

    /**
     * Only the first active field gets the key; the repeat field counts only in register mode. The
     * base class then handles soft keys.
     */
    public final void keyPressed(int keyCode) {
        if (this.accountField.active) {
            this.accountField.onKey(keyCode);
        } else if (this.passwordField.active) {
            this.passwordField.onKey(keyCode);
        } else if (this.registerMode && this.repeatPasswordField.active) {
            this.repeatPasswordField.onKey(keyCode);
        }

        super.keyPressed(keyCode);
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    public final void paint(Graphics2 g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameState.log("PLG1", 1);
        GameState.drawFrame(g);
        GameState.log("PLG2", 2);
        // The logo sits 50 pixels above the account field, 5 pixels lower on screens 220 tall or
        // less. Logo and menu button are skipped on screens 160 tall or less.
        int y = this.accountField.y - 50;
        if (GameState.screenHeight <= 220) {
            y = y + 5;
        }

        if (GameState.screenHeight > 160) {
            if (this.logoImage != null) {
                g.drawImage(this.logoImage, GameState.centerX, y, Colors.centerAnchor);
            }

            GameState.drawMenuButton(GameState.centerX + 13, y - 18, g, GameState.currentScreen != null);
        }

        // With no overlay screen showing, the form is drawn; while an overlay such as the loading
        // or message screen is up, the tips are drawn in its place.
        if (GameState.currentScreen == null) {
            Ui.drawPanel(GameState.centerX - 85, this.accountField.y - 15, 170, 115, g);
            GameState.log("PLG4", 1);
            this.accountField.paint(g);
            this.passwordField.paint(g);
            if (this.registerMode) {
                this.repeatPasswordField.paint(g);
            }

            g.drawRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            int dx = 0;
            // Screens wider than 200 get full labels and shift the checkbox 10 pixels right;
            // narrower ones get short labels. The repeat-field label is split over two lines, 14
            // pixels apart.
            if (GameState.screenWidth > 200) {
                dx = 10;
                Font.normalFont.drawString(g, "Tài khoản", this.accountField.x - 57, this.accountField.y + 7, 0);
                Font.normalFont.drawString(g, "Mật khẩu", this.passwordField.x - 57, this.passwordField.y + 7, 0);
                if (this.registerMode) {
                    Font.normalFont.drawString(g, "Nhập lại", this.repeatPasswordField.x - 58, this.repeatPasswordField.y - 1, 0);
                    Font.normalFont.drawString(g, "mật khẩu", this.repeatPasswordField.x - 58, this.repeatPasswordField.y + 13, 0);
                }
            } else {
                Font.normalFont.drawString(g, "TK:", this.accountField.x - 35, this.accountField.y + 7, 0);
                Font.normalFont.drawString(g, "MK:", this.passwordField.x - 35, this.passwordField.y + 7, 0);
                if (this.registerMode) {
                    Font.normalFont.drawString(g, "Lại", this.repeatPasswordField.x - 35, this.repeatPasswordField.y - 1, 0);
                    Font.normalFont.drawString(g, "MK", this.repeatPasswordField.x - 35, this.repeatPasswordField.y + 13, 0);
                }
            }

            if (!this.registerMode) {
                Ui.drawCheckbox(g, this.accountField.x - 20 + dx, this.fieldY + 5, this.rememberAccount, this.focusIndex == 2);
                Font.boldFont.drawString(g, "Lưu tài khoản", this.accountField.x + dx, this.fieldY + 6, 0);
            }
        } else {
            if (this.tipLines != null) {
                for(int i = 0; i < this.tipLines.length; ++i) {
                    // Tips are centered on the screen with 10 pixels between lines, starting where
                    // the panel would begin.
                    Font.normalFont.drawString(g, this.tipLines[i], GameState.screenWidth / 2, this.accountField.y - 15 + i * 10, 2, Font.smallFont);
                }
            }

        }

        String version = "0.6.6";
        if (connecting) {
            version = NetSession.getInstance().version;
        }

        Font.smallFont.drawString(g, version, GameState.screenWidth - 5, 5, 1);
        super.paint(g);
    }

    public final void processInput() {
        // Up and down move focus cyclically through 0, 1 and 2; e.g. up from 0 goes to 2.
        if (GameState.keysDown[2]) {
            --this.focusIndex;
            if (this.focusIndex < 0) {
                this.focusIndex = 2;
            }
        } else if (GameState.keysDown[8]) {
            ++this.focusIndex;
            if (this.focusIndex > 2) {
                this.focusIndex = 0;
            }
        }

        // Active flags and the right soft key follow focusIndex only on a key move or pointer
        // release. Focus 2 outside register mode leaves both fields inactive and keeps the
        // previous right command, so the checkbox has the focus.
        if (GameState.keysDown[2] || GameState.keysDown[8] || GameState.pointerReleased) {
            GameState.resetKeys();
            if (this.focusIndex == 1) {
                this.accountField.active = false;
                this.passwordField.active = true;
                this.repeatPasswordField.active = false;
                this.rightCommand = this.passwordField.command;
            } else if (this.focusIndex == 0) {
                this.accountField.active = true;
                this.passwordField.active = false;
                this.repeatPasswordField.active = false;
                this.rightCommand = this.accountField.command;
            } else {
                this.accountField.active = false;
                this.passwordField.active = false;
                if (this.registerMode) {
                    this.repeatPasswordField.active = true;
                    this.rightCommand = this.repeatPasswordField.command;
                }
            }
        }

        // A press only changes focusIndex. The block above applies the new focus when a later call
        // sees a key move or a release.
        if (GameState.pointerPressed) {
            if (GameState.isPointerIn(this.accountField.x, this.accountField.y, this.accountField.width, this.accountField.height)) {
                this.focusIndex = 0;
            } else if (GameState.isPointerIn(this.passwordField.x, this.passwordField.y, this.passwordField.width, this.passwordField.height)) {
                this.focusIndex = 1;
            } else {
                if (this.registerMode) {
                    if (GameState.isPointerIn(this.repeatPasswordField.x, this.repeatPasswordField.y, this.repeatPasswordField.width, this.repeatPasswordField.height)) {
                        this.focusIndex = 2;
                    }
                } else if (GameState.isPointerIn(this.accountField.x - 20, GameState.centerY + 40, 80, 20)) {
                    this.rememberAccount = !this.rememberAccount;
                }
            }
        }

        // Keys are cleared after the base class handles them, so the same press is not handled
        // again next frame.
        super.processInput();
        GameState.resetKeys();
    }

    public final void onAction(int action, Object data) {
        Vector menuItems;
        switch(action) {
        case 1000:
            // Opens the info address and then ends the MIDlet.
            GameMidlet.openUrl(Ui.getInfoUrl());
            GameMidlet.midlet.notifyDestroyed();
            break;
        case 1001:
            if (!this.supportPhone.equals("")) {
                try {
                    GameMidlet.midlet.platformRequest("tel:" + this.supportPhone);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (!NetSession.getInstance().connected) {
                    GameState.showStatus("Đang kết nối");
                    GameState.showLoading();
                }
                GameState.reconnect();
            }
            break;
        case 1002:
            // Enters register mode with focus back on the account field. The center soft key
            // becomes a cancel command with action 10021, which reverses these steps.
            this.registerMode = true;
            this.focusIndex = 0;
            this.repeatPasswordField.active = false;
            this.passwordField.active = false;
            this.accountField.active = true;
            this.rightCommand = this.accountField.command;
            this.centerCommand = new Callback("Thôi", this, 10021, null);
            break;
        case 1003:
            try {
                GameMidlet.midlet.platformRequest("http://www.gamesite.example");
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            break;
        case 1005:
            this.showNetworkChoice();
            break;
        case 2000:
            menuItems = new Vector();
            // The local entry is listed first, and only after the local-server credentials have
            // been entered at some earlier login.
            if (localServerEnabled) {
                menuItems.addElement(new Callback("Server LOCAL", this, 20004, null));
            }

            menuItems.addElement(new Callback("Server Bokken", this, 20001, null));
            menuItems.addElement(new Callback("Server Shuriken", this, 20002, null));
            menuItems.addElement(new Callback("Server Tessen (mới)", this, 20003, null));
            GameState.serverMenu.setItems(menuItems);
            // A saved position of -1 is skipped, and offline the menu keeps its default selection.
            if (Callback.loadByte("indServer") != -1 && !GameState.offline) {
                GameState.serverMenu.selected = Callback.loadByte("indServer");
            }
            break;
        case 2001:
            if (this.rememberAccount) {
                this.rememberAccount = false;
            } else {
                this.rememberAccount = true;
            }
            break;
        case 2002:
            this.register();
            break;
        case 2003:
            // Builds the main menu. The graphics entry offers the opposite of the saved lowGraphic
            // flag and appears only when online. Exit goes to GameState.listener with 8885.
            Callback update = new Callback("Cập nhật game", this, 1000, null);
            Callback hotline = new Callback("Gọi Hotline", this, 1001, null);
            menuItems = new Vector();
            menuItems.addElement(new Callback("Đăng ký tài khoản mới", this, 1002, null));
            menuItems.addElement(new Callback("Website / Diễn đàn", this, 1003, null));
            if (!GameState.offline) {
                if (Callback.loadByte("lowGraphic") == 1) {
                    menuItems.addElement(new Callback("Tăng đồ họa (cho máy mạnh)", this, 10041, null));
                } else {
                    menuItems.addElement(new Callback("Giảm đồ họa (cho máy yếu)", this, 10042, null));
                }
            }

            menuItems.addElement(new Callback("Chọn tốc độ mạng", this, 1005, null));
            menuItems.addElement(update);
            menuItems.addElement(hotline);
            menuItems.addElement(new Callback("Thoát", GameState.listener, 8885, null));
            GameState.serverMenu.setItems(menuItems);
            break;
        case 3000:
            // Choosing 3G/Wifi saves false and GPRS saves true; both then close the message
            // screen.
            saveNetworkType(false);
            GameState.goBack();
            break;
        case 3001:
            saveNetworkType(true);
            GameState.goBack();
            break;
        case 4000:
            // Registration always targets the Bokken server and sends the account text as typed,
            // without the lowercasing and trimming login applies.
            String username = this.accountField.getText();
            GameMidlet.server = GameMidlet.serverBokken;
            GameState.showStatus("Đang kết nối");
            GameState.showLoading();
            GameState.showStatus("Đang đăng ký");
            this.passwordField.getText();
            ServerHandler.getInstance().register(username, this.passwordField.getText(), "0.6.6");
            break;
        case 10021:
            // Leaves register mode, sets focus and flags back to the account field, and puts the
            // Menu command back on the center key.
            this.registerMode = false;
            this.focusIndex = 0;
            this.repeatPasswordField.active = false;
            this.passwordField.active = false;
            this.accountField.active = true;
            this.rightCommand = this.accountField.command;
            this.centerCommand = this.menuCommand;
            break;
        case 10041:
            // The new graphics level is only stored here; the dialog asks for a restart and
            // reports 8885, the same code as the Exit entry.
            Callback.saveByte("lowGraphic", 0);
            GameState.showDialog("Xin khởi động lại game", 8885, null);
            break;
        case 10042:
            Callback.saveByte("lowGraphic", 1);
            GameState.showDialog("Xin khởi động lại game", 8885, null);
            break;
        // Each server entry clears the menu's connecting flag, sets GameMidlet.server, saves the
        // menu position under indServer and then logs in, so login's disconnect and request use
        // the chosen server.
        case 20001:
            GameState.serverMenu.connecting = false;
            GameMidlet.server = GameMidlet.serverBokken;
            Callback.saveByte("indServer", GameState.serverMenu.selected);
            this.login();
            break;
        case 20002:
            GameState.serverMenu.connecting = false;
            GameMidlet.server = GameMidlet.serverShuriken;
            Callback.saveByte("indServer", GameState.serverMenu.selected);
            this.login();
            break;
        case 20003:
            GameState.serverMenu.connecting = false;
            GameMidlet.server = GameMidlet.serverTessen;
            Callback.saveByte("indServer", GameState.serverMenu.selected);
            this.login();
            break;
        case 20004:
            GameState.serverMenu.connecting = false;
            GameMidlet.server = GameMidlet.serverLocal;
            Callback.saveByte("indServer", GameState.serverMenu.selected);
            this.login();
        }

    }
}
