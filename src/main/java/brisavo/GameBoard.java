/*
 * Runs an eight-by-eight match-three board as a state machine driven by ticks. initGame builds the
 * shared objects and the first board; after that, update runs once per tick and dispatches on
 * phase, and beginSwap starts a player move from idle. A move animates, commits and is scored by
 * markMatches and findMatches. Matched cells pause, dropGems collapses the columns and queues
 * pixel drop heights that decayCells shrinks. The settled board then either chains into new
 * matches, or idles after checkBoardState looks for a legal move and a level-up. Every grid array
 * is row-major at index boardSize * y + x.
 */
package brisavo;

import java.util.Random;

class GameBoard {
    Random rng = new Random();
    /**
     * Pixel size of a cell; swap offsets, drop heights, fall positions and effect positions are
     * all measured in it.
     */
    int cellSize = 28;
    /**
     * Pixels removed from every drop height per tick, before the growing cascadeCount * 3 term is
     * added.
     */
    int decayRate = 7;
    /**
     * Swap pixels per tick: 28 / 8 is 3 in integer division, so a swap commits on its fourth tick.
     * Effects rise 16 pixels per tick.
     */
    int moveStep = 8;
    /**
     * levelGoal is (level + 1) * 300, and checkBoardState levels up each time totalPoints / 300
     * passes levelsPassed.
     */
    int pointsPerLevel = 300;
    /**
     * A hint in timed mode costs (level + 1) * 50 time units, so level 2 costs 150.
     */
    int timeCost = 50;
    int baseScore = 50;
    /**
     * Time units that each scored run adds in timed mode, scaled by run length and chain.
     */
    int comboBonus = 80;
    /**
     * Both the starting time and the divisor for the progress percentage; scoreMatch caps time at
     * 4200, so getProgress can report up to 116.
     */
    int timeLimit = 3600;
    int levelPenalty = 2;
    int basePoints = 10;
    int matchMinimum = 3;
    /**
     * Must stay 8, because every per-cell array is sized 64.
     */
    int boardSize = 8;
    /**
     * randomGem maps randomBetween(0, 100) mod 7 to gem ids 0 to 6.
     */
    int gemTypes = 7;
    int scrollLimit = 5;
    /**
     * startTurn turns timed mode on when level >= 1, and initGame starts at level 1, so play is
     * timed from the first board.
     */
    int startLevel = 1;
    final int stateIdle = 0;
    final int stateDecay = 1;
    final int stateSwap = 2;
    final int stateDrop = 3;
    final int stateStart = 0;
    final int stateActive = 1;
    final int stateSpawn = 2;
    final int stateClear = 3;
    final int stateAnimate = 4;
    final int stateBounce = 5;
    final int stateWait = 6;
    final int stateDone = 7;
    /**
     * Size of the effects ring; addEffect wraps effectCount back to 0 when it reaches it.
     */
    int maxEffects = 32;
    /**
     * Per-phase tick counter: decayCells uses it to speed up falling, and waitForDrop uses it to
     * hold matched cells for three ticks.
     */
    int cascadeCount = 0;
    /**
     * Set by beginSwap: 0 up, 1 down, 2 left, 3 right, read by getFromPixel and getToPixel.
     */
    int swapDirection = 0;
    Point swapFrom = new Point(0, 0);
    Point swapTo = new Point(0, 0);
    int level = 0;
    int timeValue = 0;
    int chainCount = 0;
    int effectCount = 0;
    ActorSlot[] effects = new ActorSlot[this.maxEffects];
    boolean pendingRedo = false;
    /**
     * When set, the current timed phase (decay, pause, fall or bounce) ends on its next tick and
     * clears the flag.
     */
    boolean skipRequested = false;
    int totalPoints = 0;
    int levelsPassed = 0;
    int levelProgress = 0;
    /**
     * update dispatches on this: 0 idle, 1 drop settling, 2 swap, 3 pause before collapse, 4
     * fall-off, 5 bounce, 6 wait; 7 is set after a game-over fall and is not dispatched.
     */
    int phase = 0;
    int lastMatchLength = 0;
    int matchRun = 0;
    int levelGoal = 0;
    /**
     * 0 means unmarked; otherwise gem id + 1, so the row and column scans can split neighbouring
     * runs of different gems.
     */
    int[] matchMask = new int[64];
    int[] gemGrid = new int[64];
    /**
     * Remaining pixel height above its final cell at which each gem still sits; decayCells lowers
     * it toward 0.
     */
    int[] dropHeights = new int[64];
    boolean reversing = false;
    boolean timedMode = false;
    boolean gameOver = false;
    boolean startingLevel = false;
    int swapProgress = 0;
    boolean justLevelledUp = false;
    /**
     * Per-cell position and velocity for the fall and bounce animations; initGame allocates them.
     */
    Point[] cellVelocities = new Point[64];
    Point[] cellPositions = new Point[64];
    Point hintCell = new Point(0, 0);
    /**
     * Written by canMatchAfterSwap with the last pair it tested.
     */
    Point tempFrom = new Point(0, 0);
    Point tempTo = new Point(0, 0);
    boolean noMovesLeft = false;

    boolean isReversing() {
        return this.reversing;
    }

    boolean isGameOver() {
        return this.gameOver;
    }

    boolean isTimed() {
        return this.timedMode;
    }

    boolean isMarked(int x, int y) {
        return this.matchMask[(this.boardSize * y) + x] > 0;
    }

    boolean isStartingLevel() {
        return this.startingLevel;
    }

    int getCascadeCount() {
        return this.cascadeCount;
    }

    int getLevel() {
        return this.level;
    }

    /**
     * Caps the reported score at six digits; the stored total keeps growing.
     */
    int getTotalPoints() {
        if (this.totalPoints > 999999) {
            return 999999;
        }
        return this.totalPoints;
    }

    int getPhase() {
        return this.phase;
    }

    int getEffectCount() {
        return this.effectCount;
    }

    /**
     * An index outside the live range returns slot 0 instead of failing.
     */
    ActorSlot getEffect(int index) {
        if (index >= 0 && index < this.effectCount) {
            return this.effects[index];
        }
        return this.effects[0];
    }

    int abs(int x) {
        if (x < 0) {
            return -x;
        }
        return x;
    }

    int min(int a, int b) {
        if (a > b) {
            return b;
        }
        return a;
    }

    /**
     * Resets per-board state and deals a fresh grid. levelProgress and the timer are reset only
     * while startingLevel is set, so a board refilled after running out of moves keeps them. For
     * level 1 the goal is 2 * 300 = 600.
     */
    void startTurn() {
        this.lastMatchLength = 0;
        this.matchRun = this.boardSize - 1;
        this.pendingRedo = false;
        this.gameOver = false;
        this.phase = 1;
        this.reversing = false;
        this.timedMode = this.level >= this.startLevel;
        this.cascadeCount = 0;
        this.effectCount = 0;
        this.chainCount = 0;
        this.justLevelledUp = false;
        if (this.startingLevel) {
            this.levelProgress = 0;
            this.timeValue = this.timedMode ? getTimeLimit(this.level) : 0;
        }
        this.swapProgress = 0;
        this.swapDirection = 0;
        this.levelGoal = (this.level + 1) * this.pointsPerLevel;
        // Fill the board so that no cell starts inside a run of three
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                // Only the current cell is rerolled; hasMatchAt checks the cells within two of it
                // along its row and column.
                this.gemGrid[(this.boardSize * y) + x] = randomGem();
                while (hasMatchAt(x, y)) {
                    this.gemGrid[(this.boardSize * y) + x] = randomGem();
                }
            }
        }
        // Stagger the drop-in offsets of each column, growing towards the top
        for (int x = 0; x < this.boardSize; x++) {
            // Each column starts from 224 plus 0 to 112 and adds 28 to 112 per row going up, so
            // the bottom row starts at least 252 pixels high and row 0 at least 448.
            int cumulative = (this.cellSize * this.boardSize) + randomBetween(0, this.cellSize * 4);
            int index = ((this.boardSize - 1) * this.boardSize) + x;
            for (int y = this.boardSize - 1; y >= 0; y--) {
                cumulative += randomBetween(this.cellSize, this.cellSize * 4);
                this.dropHeights[index] = cumulative;
                index -= this.boardSize;
            }
        }
    }

    /**
     * Must run before update or addEffect, because the effect slots and animation points are null
     * until this loop creates them.
     */
    void initGame() {
        this.skipRequested = false;
        this.startingLevel = true;
        this.timedMode = false;
        this.totalPoints = 0;
        this.level = 1;
        this.timeValue = 0;
        this.levelsPassed = 0;
        this.justLevelledUp = false;
        for (int i = 0; i < this.maxEffects; i++) {
            this.effects[i] = new ActorSlot();
        }
        for (int i = 0; i < 64; i++) {
            this.cellPositions[i] = new Point(0, 0);
            this.cellVelocities[i] = new Point(0, 0);
        }
        startTurn();
    }

    /**
     * Timed mode reports the remaining time as a percentage of 3600, so 1800 gives 50; otherwise
     * it reports level progress.
     */
    int getProgress() {
        if (this.timedMode) {
            return (this.timeValue * 100) / this.timeLimit;
        }
        return getLevelProgress();
    }

    int randomGem() {
        return randomBetween(0, 100) % this.gemTypes;
    }

    /**
     * Both checks only look at windows of three that include the cell itself, so this answers
     * whether the cell is part of a run.
     */
    boolean hasMatchAt(int x, int y) {
        return hasVerticalMatch(x, y) || hasHorizontalMatch(x, y);
    }

    boolean hasVerticalMatch(int x, int y) {
        // The window is clamped to the board: at y = 1, first clamps to 0 and last is 3, so the
        // windows starting at rows 0 and 1 are tested; at y = 7 only the window starting at row 5
        // is tested.
        int last = y + 2;
        int first = y - 2;
        if (first < 0) {
            first = 0;
        }
        if (last > this.boardSize - 1) {
            last = this.boardSize - 1;
        }
        int i = (this.boardSize * first) + x;
        for (int n = first; n <= last - 2; n++) {
            if (this.gemGrid[i] == this.gemGrid[this.boardSize + i] && this.gemGrid[i] == this.gemGrid[(this.boardSize * 2) + i]) {
                return true;
            }
            i += this.boardSize;
        }
        return false;
    }

    boolean hasHorizontalMatch(int x, int y) {
        int last = x + 2;
        int first = x - 2;
        if (first < 0) {
            first = 0;
        }
        if (last > this.boardSize - 1) {
            last = this.boardSize - 1;
        }
        int i = (this.boardSize * y) + first;
        for (int n = first; n <= last - 2; n++) {
            if (this.gemGrid[i] == this.gemGrid[i + 1] && this.gemGrid[i] == this.gemGrid[i + 2]) {
                return true;
            }
            i++;
        }
        return false;
    }

    int gemAt(int x, int y) {
        return this.gemGrid[(this.boardSize * y) + x];
    }

    /**
     * Clears the mask, then marks every horizontal and every vertical triple. A run of four or
     * more is covered by overlapping triples, and a cell in both a row and a column run keeps the
     * same gem mark. The return value is always true.
     */
    boolean markMatches() {
        for (int i = 0; i < 64; i++) {
            this.matchMask[i] = 0;
        }
        for (int x = 0; x < this.boardSize - 2; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                if (gemAt(x, y) == gemAt(x + 1, y) && gemAt(x, y) == gemAt(x + 2, y)) {
                    int i = (this.boardSize * y) + x;
                    int mark = 1 + gemAt(x, y);
                    this.matchMask[i + 2] = mark;
                    this.matchMask[i + 1] = mark;
                    this.matchMask[i] = mark;
                }
            }
        }
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize - 2; y++) {
                if (gemAt(x, y) == gemAt(x, y + 1) && gemAt(x, y) == gemAt(x, y + 2)) {
                    int i = (this.boardSize * y) + x;
                    int mark = 1 + gemAt(x, y);
                    this.matchMask[i + (this.boardSize * 2)] = mark;
                    this.matchMask[i + this.boardSize] = mark;
                    this.matchMask[i] = mark;
                }
            }
        }
        return true;
    }

    /**
     * Scores every marked run of at least three, first by rows and then by columns, and returns
     * how many runs were scored; each run also adds an effect.
     */
    int findMatches() {
        this.lastMatchLength = 0;
        return matchRows() + matchColumns();
    }

    // Moves surviving gems down over matched cells and refills the top of each column
    void dropGems() {
        this.phase = 1;
        int bottomRow = this.boardSize - 1;
        for (int x = 0; x < this.boardSize; x++) {
            // The read and write indexes start at the bottom of column x; readIndex < x means
            // reading has passed row 0 of that column.
            int readIndex = (this.boardSize * bottomRow) + x;
            int writeIndex = readIndex;
            int y = bottomRow;
            while (y >= 0) {
                int dropDistance = 0;
                // Skipping a marked cell adds one cell of fall to every cell from the write row
                // upward. With rows 5 to 7 marked, row 7 copies row 4 and rows 7 to 0 each gain 84
                // pixels.
                while (readIndex >= x && this.matchMask[readIndex] > 0) {
                    readIndex -= this.boardSize;
                    dropDistance += this.cellSize;
                }
                if (dropDistance > 0) {
                    int i = writeIndex;
                    for (int row = y; row >= 0; row--) {
                        this.dropHeights[i] = this.dropHeights[i] + dropDistance;
                        i -= this.boardSize;
                    }
                }
                // Once the column is used up, fresh gems fill the rest, rerolled until they form
                // no run. Each fresh gem adds another 28 pixels to its row and the rows above, so
                // row 0 in that example ends 84 + 3 * 28 = 168 higher.
                if (readIndex < x) {
                    do {
                        this.gemGrid[writeIndex] = randomGem();
                    } while (hasMatchAt(x, y));
                    int i2 = writeIndex;
                    for (int row = y; row >= 0; row--) {
                        this.dropHeights[i2] = this.dropHeights[i2] + this.cellSize;
                        i2 -= this.boardSize;
                    }
                } else if (this.matchMask[readIndex] <= 0) {
                    this.gemGrid[writeIndex] = this.gemGrid[readIndex];
                    readIndex -= this.boardSize;
                }
                y--;
                writeIndex -= this.boardSize;
            }
        }
    }

    /**
     * Returns a value from lo to hi inclusive, using the absolute value of nextInt;
     * randomBetween(-2, 2) takes r % 5 minus 2, giving -2 to 2.
     */
    public int randomBetween(int lo, int hi) {
        int r = this.rng.nextInt();
        if (r < 0) {
            r = -r;
        }
        return (r % ((hi + 1) - lo)) + lo;
    }

    /**
     * One tick. Effects always rise, and in timed mode the clock drains each tick until game over,
     * except while GameScene.menuPending is set.
     */
    void update() {
        switch (this.phase) {
            case 1:
                decayCells();
                break;
            case 2:
                updateSwap();
                break;
            case 3:
                waitForDrop();
                break;
            case 4:
                animateFall();
                break;
            case 5:
                updateBounce();
                break;
            case 6:
                waitState();
                break;
            default:
                break;
        }
        updateEffects();
        if (this.timedMode && !this.gameOver && !GameScene.menuPending) {
            applyTimePenalty();
        }
    }

    int getDropHeight(int x, int y) {
        return this.dropHeights[(this.boardSize * y) + x];
    }

    /**
     * The step grows each tick: 7, then 10, then 13 pixels. When nothing moved, or a skip was
     * requested, the refilled board is scanned. New runs go to the pause phase as the next link in
     * the chain; otherwise the board idles, chainCount resets and checkBoardState runs.
     */
    void decayCells() {
        boolean changed = false;
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                if (this.dropHeights[(this.boardSize * y) + x] > 0) {
                    this.dropHeights[(this.boardSize * y) + x] = this.dropHeights[(this.boardSize * y) + x] - (this.decayRate + (this.cascadeCount * 3));
                    if (this.dropHeights[(this.boardSize * y) + x] <= 0) {
                        this.dropHeights[(this.boardSize * y) + x] = 0;
                    }
                    changed = true;
                }
            }
        }
        this.cascadeCount++;
        if (!changed || this.skipRequested) {
            this.skipRequested = false;
            this.pendingRedo = false;
            this.cascadeCount = 0;
            markMatches();
            int matchCount = findMatches();
            if (matchCount > 0) {
                this.reversing = false;
                this.swapProgress = 0;
                this.phase = 3;
            } else {
                this.phase = 0;
                this.chainCount = 0;
                this.noMovesLeft = false;
                checkBoardState();
            }
        }
        // Cleared after the first settling tick, so isStartingLevel is true only while a new
        // level's board first drops in.
        this.startingLevel = false;
    }

    void updateSwap() {
        if (this.reversing) {
            finishSwapBack();
        } else {
            trySwap();
        }
    }

    /**
     * Enters the swap phase without checking that the cells are adjacent. A vertical delta
     * overrides a horizontal one, and identical points leave direction 0.
     */
    void beginSwap(Point a, Point b) {
        this.phase = 2;
        this.swapFrom.x = a.x;
        this.swapFrom.y = a.y;
        this.swapTo.x = b.x;
        this.swapTo.y = b.y;
        this.swapDirection = 0;
        this.swapProgress = 0;
        int deltaX = b.x - a.x;
        if (deltaX > 0) {
            this.swapDirection = 3;
        } else if (deltaX < 0) {
            this.swapDirection = 2;
        }
        int deltaY = b.y - a.y;
        if (deltaY > 0) {
            this.swapDirection = 1;
        } else if (deltaY < 0) {
            this.swapDirection = 0;
        }
        this.swapFrom.x = a.x;
        this.swapFrom.y = a.y;
        this.swapTo.x = b.x;
        this.swapTo.y = b.y;
    }

    /**
     * Pixel position of the moving gem partway through the swap; from (2, 3) going right at
     * progress 2 it is (56 + 16, 84). getToPixel moves the other gem the opposite way.
     */
    Point getFromPixel() {
        int px = this.swapFrom.x * this.cellSize;
        int py = this.swapFrom.y * this.cellSize;
        int offset = this.swapProgress * this.moveStep;
        switch (this.swapDirection) {
            case 0:
                py -= offset;
                break;
            case 1:
                py += offset;
                break;
            case 2:
                px -= offset;
                break;
            case 3:
                px += offset;
                break;
        }
        return new Point(px, py);
    }

    Point getToPixel() {
        int px = this.swapTo.x * this.cellSize;
        int py = this.swapTo.y * this.cellSize;
        int offset = (-this.swapProgress) * this.moveStep;
        switch (this.swapDirection) {
            case 0:
                py -= offset;
                break;
            case 1:
                py += offset;
                break;
            case 2:
                px -= offset;
                break;
            case 3:
                px += offset;
                break;
        }
        return new Point(px, py);
    }

    void setGem(int x, int y, int gem) {
        this.gemGrid[(this.boardSize * y) + x] = gem;
    }

    /**
     * Counts the progress back down from the rejected swap, animating both gems home, then returns
     * to idle.
     */
    void finishSwapBack() {
        this.swapProgress--;
        if (this.swapProgress <= 0) {
            this.phase = 0;
            this.reversing = false;
        }
    }

    /**
     * Progress 1 to 3 only animates. On tick 4 the gems are exchanged and scanned, which already
     * scores any runs. With no run the exchange is undone and reversing plays the animation back;
     * otherwise play moves to the pause phase.
     */
    void trySwap() {
        this.swapProgress++;
        if (this.swapProgress > this.cellSize / this.moveStep) {
            int a = gemAt(this.swapFrom.x, this.swapFrom.y);
            int b = gemAt(this.swapTo.x, this.swapTo.y);
            setGem(this.swapFrom.x, this.swapFrom.y, b);
            setGem(this.swapTo.x, this.swapTo.y, a);
            markMatches();
            int matchCount = findMatches();
            if (matchCount <= 0) {
                setGem(this.swapFrom.x, this.swapFrom.y, a);
                setGem(this.swapTo.x, this.swapTo.y, b);
                this.reversing = true;
                return;
            }
            this.reversing = false;
            this.swapProgress = 0;
            this.phase = 3;
            this.cascadeCount = 0;
        }
    }

    /**
     * cascadeCount enters at 0 from trySwap or decayCells, so matched cells stay visible for three
     * ticks before dropGems collapses them and decay restarts at base speed.
     */
    void waitForDrop() {
        this.cascadeCount++;
        if (this.cascadeCount >= 3 || this.skipRequested) {
            this.skipRequested = false;
            this.cascadeCount = 0;
            this.phase = 1;
            dropGems();
        }
    }

    /**
     * Tests every adjacent pair by swapping in each direction in turn: up, down, left, right. It
     * stops at the first legal pair and reports the cell that moves. Each pair is reached from
     * both sides, so pass order decides which cell is reported. On failure hintCell receives
     * whatever hint held on entry.
     */
    boolean findHint(Point hint) {
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 1; y < this.boardSize; y++) {
                Point a = new Point(x, y);
                Point b = new Point(x, y - 1);
                boolean result = canMatchAfterSwap(a, b);
                // Copies back the same coordinates canMatchAfterSwap recorded; a and b are locals,
                // so nothing outside changes.
                a.x = this.tempFrom.x;
                a.y = this.tempFrom.y;
                b.x = this.tempTo.x;
                b.y = this.tempTo.y;
                if (result) {
                    hint.x = x;
                    hint.y = y;
                    this.hintCell.x = hint.x;
                    this.hintCell.y = hint.y;
                    return true;
                }
            }
        }
        for (int x2 = 0; x2 < this.boardSize; x2++) {
            for (int y2 = 0; y2 < this.boardSize - 1; y2++) {
                Point a2 = new Point(x2, y2);
                Point b2 = new Point(x2, y2 + 1);
                boolean result2 = canMatchAfterSwap(a2, b2);
                a2.x = this.tempFrom.x;
                a2.y = this.tempFrom.y;
                b2.x = this.tempTo.x;
                b2.y = this.tempTo.y;
                if (result2) {
                    hint.x = x2;
                    hint.y = y2;
                    this.hintCell.x = hint.x;
                    this.hintCell.y = hint.y;
                    return true;
                }
            }
        }
        for (int x3 = 1; x3 < this.boardSize; x3++) {
            for (int y3 = 0; y3 < this.boardSize; y3++) {
                Point a3 = new Point(x3, y3);
                Point b3 = new Point(x3 - 1, y3);
                boolean result3 = canMatchAfterSwap(a3, b3);
                a3.x = this.tempFrom.x;
                a3.y = this.tempFrom.y;
                b3.x = this.tempTo.x;
                b3.y = this.tempTo.y;
                if (result3) {
                    hint.x = x3;
                    hint.y = y3;
                    this.hintCell.x = hint.x;
                    this.hintCell.y = hint.y;
                    return true;
                }
            }
        }
        for (int x4 = 0; x4 < this.boardSize - 1; x4++) {
            for (int y4 = 0; y4 < this.boardSize; y4++) {
                Point a4 = new Point(x4, y4);
                Point b4 = new Point(x4 + 1, y4);
                boolean result4 = canMatchAfterSwap(a4, b4);
                a4.x = this.tempFrom.x;
                a4.y = this.tempFrom.y;
                b4.x = this.tempTo.x;
                b4.y = this.tempTo.y;
                if (result4) {
                    hint.x = x4;
                    hint.y = y4;
                    this.hintCell.x = hint.x;
                    this.hintCell.y = hint.y;
                    return true;
                }
            }
        }
        this.hintCell.x = hint.x;
        this.hintCell.y = hint.y;
        return false;
    }

    /**
     * Swaps the two gems in place, checks both cells for a run, then restores them, so the grid is
     * unchanged on return.
     */
    boolean canMatchAfterSwap(Point a, Point b) {
        int aIndex = (a.y * this.boardSize) + a.x;
        int bIndex = (b.y * this.boardSize) + b.x;
        int aGem = this.gemGrid[aIndex];
        int bGem = this.gemGrid[bIndex];
        this.gemGrid[aIndex] = bGem;
        this.gemGrid[bIndex] = aGem;
        boolean hasMatch = false;
        if (hasMatchAt(a.x, a.y) || hasMatchAt(b.x, b.y)) {
            hasMatch = true;
        }
        this.gemGrid[aIndex] = aGem;
        this.gemGrid[bIndex] = bGem;
        this.tempFrom.x = a.x;
        this.tempFrom.y = a.y;
        this.tempTo.x = b.x;
        this.tempTo.y = b.y;
        return hasMatch;
    }

    /**
     * Plays sound 1 through GameAppBase.gameCanvas and places the effect centred on the column,
     * one cell below the row's top edge. When the ring fills, effectCount wraps to 0, so earlier
     * effects are no longer counted or moved.
     */
    void addEffect(int points, int col, int row) {
        GameAppBase.gameCanvas.playSound(1);
        this.effects[this.effectCount].points = points;
        this.effects[this.effectCount].position.x = (this.cellSize / 2) + (this.cellSize * col);
        this.effects[this.effectCount].position.y = this.cellSize + (this.cellSize * row);
        this.effectCount++;
        if (this.effectCount >= this.maxEffects) {
            this.effectCount = 0;
        }
    }

    /**
     * Each live effect rises 16 pixels per tick while y >= -168, which is where y + 28 meets -5
     * cells.
     */
    void updateEffects() {
        if (this.effectCount <= 0) {
            return;
        }
        for (int i = 0; i < this.effectCount; i++) {
            if (this.effects[i].position.y + this.cellSize >= (-this.cellSize) * this.scrollLimit) {
                this.effects[i].position.y -= this.moveStep * 2;
            }
        }
    }

    /**
     * chainCount grows with every scored run and resets only when the board settles with no runs,
     * so later runs and cascades pay more. At level 1, points is 10; a run of 4 as the second in a
     * chain pays (10 + 10) * 2 = 40. At level 3, points is 10 + 20 / 2 = 20.
     */
    int scoreMatch(int matchLength) {
        this.chainCount++;
        int points = this.basePoints + ((this.basePoints * (this.level - 1)) / 2);
        int reward = (points + ((matchLength - 3) * points)) * this.chainCount;
        this.totalPoints += reward;
        this.levelProgress += reward;
        if (this.timedMode) {
            // A run of three as the first in a chain adds 80 time units; the total is then capped
            // at 4200.
            int bonus = (this.comboBonus + (this.comboBonus * (matchLength - 3))) * this.chainCount;
            this.timeValue += bonus;
            if (this.timeValue > 4200) {
                this.timeValue = 4200;
            }
        }
        return reward;
    }

    /**
     * Scans rows from bottom to top and left to right, grouping consecutive cells with the same
     * mark. The effect goes over the run's middle: a run starting at column 2 with length 3 places
     * it at column 3.
     */
    int matchRows() {
        int matchCount = 0;
        for (int y = this.boardSize - 1; y >= 0; y--) {
            int x = 0;
            int index = y * this.boardSize;
            while (x < this.boardSize) {
                if (this.matchMask[index] < 1) {
                    x++;
                    index++;
                } else {
                    int value = this.matchMask[index];
                    int runStart = x;
                    do {
                        x++;
                        index++;
                        if (x >= this.boardSize) {
                            break;
                        }
                    } while (this.matchMask[index] == value);
                    int runLength = x - runStart;
                    if (runLength >= this.matchMinimum) {
                        int reward = scoreMatch(runLength);
                        addEffect(reward, runStart + (runLength / 2), y);
                        matchCount++;
                        this.matchRun = 1;
                        this.lastMatchLength = runLength;
                    }
                }
            }
        }
        return matchCount;
    }

    /**
     * Scans each column from the bottom up. A run from row 7 with length 3 places its effect at
     * row 7 - 1 = 6.
     */
    int matchColumns() {
        int matchCount = 0;
        for (int x = 0; x < this.boardSize; x++) {
            int y = this.boardSize - 1;
            int index = y * this.boardSize;
            while (y >= 0) {
                if (this.matchMask[x + index] < 1) {
                    y--;
                    index -= this.boardSize;
                } else {
                    int value = this.matchMask[x + index];
                    int runStart = y;
                    do {
                        y--;
                        index -= this.boardSize;
                        if (y < 0) {
                            break;
                        }
                    } while (this.matchMask[x + index] == value);
                    int runLength = runStart - y;
                    if (runLength >= this.matchMinimum) {
                        int reward = scoreMatch(runLength);
                        addEffect(reward, x, runStart - (runLength / 2));
                        matchCount++;
                        this.matchRun = runLength;
                        this.lastMatchLength = runLength;
                    }
                }
            }
        }
        return matchCount;
    }

    /**
     * Charges for a hint before searching: timed mode loses (level + 1) * 50 time, floored at 0;
     * untimed mode only clamps negative progress. The result of findHint is then copied out
     * through hint.
     */
    boolean consumeHintCost(Point hint) {
        if (this.timedMode) {
            this.timeValue -= (this.level + 1) * this.timeCost;
            if (this.timeValue < 0) {
                this.timeValue = 0;
            }
        } else if (this.levelProgress < 0) {
            this.levelProgress = 0;
        }
        if (this.totalPoints < 0) {
            this.totalPoints = 0;
        }
        boolean hasHint = findHint(hint);
        hint.x = this.hintCell.x;
        hint.y = this.hintCell.y;
        return hasHint;
    }

    /**
     * Runs each time the board settles. With no legal move the board is thrown off and replaced.
     * Otherwise at most one level is gained per call: 650 points gives 650 / 300 = 2, which beats
     * levelsPassed 1. startingLevel then makes startTurn reset progress and time.
     */
    void checkBoardState() {
        Point hint = new Point(0, 0);
        boolean hasHint = findHint(hint);
        hint.x = this.hintCell.x;
        hint.y = this.hintCell.y;
        if (!hasHint) {
            setupFall();
            this.startingLevel = false;
            this.noMovesLeft = true;
            return;
        }
        int progress = this.totalPoints / this.pointsPerLevel;
        if (progress > this.levelsPassed) {
            this.level++;
            onLevelLoad();
            this.startingLevel = true;
            this.levelsPassed++;
            this.justLevelledUp = true;
        }
    }

    /**
     * Only cells still at or above the board's bottom edge move, with 3 pixels per tick of
     * gravity; a start speed of -8 goes -8, -5, -2, 1. After the last cell drops out, a new board
     * is dealt, or phase 7 is set after a game over.
     */
    void animateFall() {
        boolean anyVisible = false;
        int threshold = this.boardSize * this.cellSize;
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                int index = (this.boardSize * y) + x;
                if (this.cellPositions[index].y <= threshold) {
                    this.cellPositions[index].x += this.cellVelocities[index].x;
                    this.cellPositions[index].y += this.cellVelocities[index].y;
                    this.cellVelocities[index].y += 3;
                    anyVisible = true;
                }
            }
        }
        if (!anyVisible || this.skipRequested) {
            this.skipRequested = false;
            if (!this.gameOver) {
                startTurn();
                return;
            } else {
                this.phase = 7;
                return;
            }
        }
    }

    /**
     * Each cell starts from its own slot with a sideways speed of -2 to 2 and a vertical speed of
     * -8 to 4, so some cells are tossed upward first.
     */
    void setupFall() {
        this.phase = 4;
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                int index = (this.boardSize * y) + x;
                this.cellPositions[index].x = this.cellSize * x;
                this.cellPositions[index].y = this.cellSize * y;
                this.cellVelocities[index].x = randomBetween(-2, 2);
                this.cellVelocities[index].y = randomBetween(-8, 4);
            }
        }
    }

    void waitState() {
    }

    /**
     * checkBoardState calls this on level-up; here it does nothing.
     */
    void onLevelLoad() {
    }

    /**
     * The level argument is not used; every level gets 3600.
     */
    int getTimeLimit(int level) {
        return this.timeLimit;
    }

    /**
     * The drain per tick is level * 2 up to level 4, so level 3 loses 6 and lasts 600 ticks from
     * 3600. Past level 4 it is 8 + (level - 4), so level 6 loses 10. The phase check stops the
     * fall from restarting while the clock stays at or below zero.
     */
    void applyTimePenalty() {
        if (this.level > 4) {
            this.timeValue -= (4 * this.levelPenalty) + (this.level - 4);
        } else {
            this.timeValue -= this.level * this.levelPenalty;
        }
        if (this.timeValue <= 0 && this.phase != 4) {
            setupFall();
            this.gameOver = true;
        }
    }

    /**
     * Needs levelGoal from startTurn, since it divides by it; 300 of 600 gives 50, and the result
     * is capped at 100.
     */
    int getLevelProgress() {
        return min(100, (this.levelProgress * 100) / this.levelGoal);
    }

    void onGameEnd() {
    }

    /**
     * Each column starts at 1 to 5 pixels per tick, and each lower row adds another 1 to 5, so
     * lower cells start faster.
     */
    void setupBounce() {
        this.phase = 5;
        for (int x = 0; x < this.boardSize; x++) {
            int velocity = randomBetween(1, 5);
            for (int y = 0; y < this.boardSize; y++) {
                int index = (this.boardSize * y) + x;
                this.cellPositions[index].x = this.cellSize * x;
                this.cellPositions[index].y = this.cellSize * y;
                this.cellVelocities[index].x = 0;
                this.cellVelocities[index].y = velocity;
                velocity += randomBetween(1, 5);
            }
        }
    }

    /**
     * Ends the bounce phase and deals a new board through startTurn once no cell is at or above
     * the bottom edge, or a skip is requested.
     */
    void updateBounce() {
        boolean anyVisible = false;
        int limit = this.boardSize * this.cellSize;
        for (int x = 0; x < this.boardSize; x++) {
            for (int y = 0; y < this.boardSize; y++) {
                int index = (this.boardSize * y) + x;
                Point tmp = new Point(this.cellPositions[index].x, this.cellPositions[index].y);
                if (tmp.y <= limit) {
                    Point vel = new Point(this.cellVelocities[index].x, this.cellVelocities[index].y);
                    tmp.x += vel.x;
                    tmp.y += vel.y;
                    vel.y += vel.y;
                    anyVisible = true;
                }
            }
        }
        if (!anyVisible || this.skipRequested) {
            this.skipRequested = false;
            startTurn();
        }
    }
}
