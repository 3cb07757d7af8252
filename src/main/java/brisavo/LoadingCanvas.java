/*
 * Full-screen progress bar shown while loading; each advanceStep call fills one more of 20 steps
 * and repaints at once.
 */
package brisavo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class LoadingCanvas extends Canvas {

	int stepCount = 20;
	int currentStep = 0;
	int margin = 8;
	int barTop = getHeight() - 55;
	int barWidth = getWidth() - margin * 2;
	int barHeight = 30;
	/**
	 * With a width of 240, barWidth is 224, and each step is (224-6)/20 = 10 pixels.
	 */
	int stepWidth = (barWidth - 6) / stepCount;
	boolean complete = false;

	LoadingCanvas() {
		setFullScreenMode(true);
	}

	public void advanceStep() {
		// Holds at stepCount, so the bar never grows past 20 steps.
		if (currentStep == stepCount)
			currentStep = stepCount;
		else
			currentStep++;
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics graphics)

	{
		System.out.println("load step " + currentStep);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(255, 255, 255);
		graphics.drawString("载入中...", getWidth() >> 1, barTop - 20,
				Graphics.TOP | Graphics.HCENTER);
		graphics.drawRoundRect(margin, barTop, barWidth, barHeight, 12, 12);
		if (complete) {
			graphics.fillRoundRect(margin + 3, barTop + 3, barWidth - 6,
					barHeight - 5, 12, 12);
		} else {
			graphics.fillRoundRect(margin + 3, barTop + 3, currentStep
					* stepWidth, barHeight - 5, 12, 12);
		}
	}
}
