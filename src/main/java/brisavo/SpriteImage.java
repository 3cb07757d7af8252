package brisavo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image object class MIDP 2.0 application.
 * 
 * 
 */
class SpriteImage {

	public Image image = null;

	/**
	 * Constructs a new SpriteImage and loads the image.
	 * 
	 * @param res
	 *            the image resource to be loaded
	 */
	public SpriteImage(String res) {
		loadImage(res);
	}

	/**
	 * Loads the image.
	 * 
	 * @param name
	 *            the resource name of the image to be loaded.
	 */
	public int loadImage(String name) {
		// Returns 0 on success and -1 if the resource cannot be read; on failure image keeps its
		// previous value, which is null for a new object.
		try {
			image = Image.createImage(name);
			return 0;
		} catch (IOException ie) {
			return -1;
		}
	}

	public void unload() {
		image = null;
	}

	/**
	 * Returns the image's width in pixels.
	 */
	public int getImageWidth() {
		// Throws if image is null after a failed load or unload.
		return image.getWidth();
	}

	/**
	 * Returns the image's height in pixels.
	 */
	public int getImageHeight() {
		return image.getHeight();
	}

}
