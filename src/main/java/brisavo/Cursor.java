/*
 * Keeps a selection cursor in board-cell coordinates for a GameScreen. setup copies the allowed
 * rectangle and resets the state, and the move methods shift the cell by stepSize. draw wraps the
 * cell back inside the rectangle, turns it into pixels and draws one half of the cursor image
 * through the owner screen. loadImage must run before draw, because cursorImage stays null until
 * then.
 */
package brisavo;

class Cursor {
    SpriteImage cursorImage;
    SpriteImage highlightImage;
    /**
     * Pixel origin and cell pitch that draw uses to map a cell to the screen; column 2, row 3
     * lands at x 7 + 56 and y 43 + 84 before the image-size nudges are added.
     */
    int originY = 43;
    int originX = 7;
    int tileSize = 28;
    Rect bounds = new Rect(0, 0, 0, 0);
    Point position = new Point(0, 0);
    Point offset = new Point(0, 0);
    int stepSize;
    int speed;
    int frameCounter;
    boolean visible;
    public GameScreen screen;

    Cursor(GameScreen owner) {
        this.screen = owner;
    }

    void loadImage() {
        this.cursorImage = new SpriteImage("/brisavo/Cursor.png");
    }

    /**
     * stepSize is fixed at one cell. The start position is offset from the rectangle's corners by
     * its width and height, so it stays there until draw wraps it or setPosition replaces it.
     */
    void setup(Rect bounds, int speed) {
        this.stepSize = 1;
        this.speed = speed;
        this.frameCounter = 0;
        this.offset.set(0, 0);
        this.bounds.copyFrom(bounds);
        this.position.x = this.bounds.topLeft.x + this.bounds.getWidth();
        this.position.y = this.bounds.bottomRight.y + this.bounds.getHeight();
        this.visible = false;
    }

    Point getPosition() {
        return this.position;
    }

    void setPosition(Point pos) {
        this.position.x = pos.x;
        this.position.y = pos.y;
    }

    void moveUp() {
        this.position.y -= this.stepSize;
    }

    void moveDown() {
        this.position.y += this.stepSize;
    }

    void moveLeft() {
        this.position.x -= this.stepSize;
    }

    void moveRight() {
        this.position.x += this.stepSize;
    }

    void resetOffsetY() {
        this.offset.y = 0;
    }

    void clearOffsetY() {
        this.offset.y = 0;
    }

    void resetOffsetX() {
        this.offset.x = 0;
    }

    void clearOffsetX() {
        this.offset.x = 0;
    }

    void resetOffset() {
        this.offset.x = 0;
        this.offset.y = 0;
    }

    /**
     * Plays sound 0 through the owner screen; visible then makes draw pick the lower frame of the
     * image.
     */
    void show() {
        this.screen.playSound(0);
        this.visible = true;
    }

    void hide() {
        this.visible = false;
    }

    /**
     * Each axis is corrected by at most one width or height per call, so only positions within one
     * span outside the rectangle come back inside it.
     */
    void draw() {
        // Wrap the cursor around the edges of the bounds
        if (this.position.x < this.bounds.topLeft.x) {
            this.position.x += this.bounds.getWidth();
        }
        if (this.position.x >= this.bounds.bottomRight.x) {
            this.position.x -= this.bounds.getWidth();
        }
        if (this.position.y < this.bounds.topLeft.y) {
            this.position.y += this.bounds.getHeight();
        }
        if (this.position.y >= this.bounds.bottomRight.y) {
            this.position.y -= this.bounds.getHeight();
        }
        // The quarter-width and fifth-height nudges shift the image within the cell; the
        // half-height source offset below selects a frame.
        int drawX = this.originX + (this.position.x * this.tileSize) + (this.cursorImage.getImageWidth() / 4);
        int drawY = this.originY + (this.position.y * this.tileSize) + (this.cursorImage.getImageHeight() / 5);
        int drawH = this.cursorImage.getImageHeight() / 2;
        // The image holds two frames stacked vertically: normal on top, selected below
        if (this.visible) {
            this.screen.drawImageClipped(drawX, drawY, this.cursorImage.getImageWidth(), drawH, 0, this.cursorImage.getImageHeight() / 2, this.cursorImage);
        } else {
            this.screen.drawImageClipped(drawX, drawY, this.cursorImage.getImageWidth(), drawH, 0, 0, this.cursorImage);
        }
    }
}
