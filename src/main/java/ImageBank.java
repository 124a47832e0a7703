/**
 * The pictures of one body part id, indexed by the image index of GameCharacter.PART_OFFSETS.
 */
public final class ImageBank {
    /**
     * Layout builds every bank with 18 frames; frame 0 is empty except for heads.
     */
    public Frame[] parts;
}
