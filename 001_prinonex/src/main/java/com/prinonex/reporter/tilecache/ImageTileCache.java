package com.prinonex.reporter.tilecache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jdesktop.swingx.mapviewer.TileCache;

/**
 * A simple implementation of the TileCache which keeps both decoded tiles
 * and their compressed bytes in memory
 */
public class ImageTileCache extends TileCache {
	/**
	 * The LRU Cache of images.
	 */
	private Map<URI, BufferedImage> imageCache = new HashMap<URI, BufferedImage>();
	/**
	 * A list of keys to the images. This is used to determine what to retire if necessary
	 */
	private LinkedList<URI> imageOrder = new LinkedList<URI>();
	/**
	 * The current number of bytes used by the image cache
	 */
	private int imageBytes = 0;

	/**
	 * The cache of compressed images
	 */
	private Map<URI, byte[]> encodedCache = new HashMap<URI, byte[]>();
	/**
	 * The LRU order of the compressed images
	 */
	private LinkedList<URI> encodedOrder = new LinkedList<URI>();
	/**
	 * The current number of bytes used by the compressed cache
	 */
	private int encodedBytes = 0;

	/**
	 * Maximum store size
	 */
	private static final int MAX_IMAGE_BYTES = 10000 * 1000;
	/**
	 * Limits are checked before an insert, so a cache can exceed its limit by the size of the last
	 * entry added.
	 */
	private static final int MAX_ENCODED_BYTES = 5000 * 1000;
	/**
	 * Memory use is estimated from width times height, assuming 4-byte pixels.
	 */
	private static final int BYTES_PER_PIXEL = 4; // 4 bytes per pixel
	
	@Override
	public void put(URI tile, byte[] bytes, BufferedImage img) {
		// Each cache is guarded by locking its own map, and the two locks are never held at once.
		synchronized (encodedCache) {
			// Evicts the least recently used entries, taken from the front of the order list.
			while (encodedBytes > MAX_ENCODED_BYTES) {
				URI key = encodedOrder.removeFirst();
				byte[] buf = encodedCache.remove(key);
				encodedBytes -= buf.length;
				logMessage("removed 1 img from byte cache");
			}

			byte[] val = bytes;
			byte[] old = encodedCache.put(tile, val);
			if (old != null) {
				encodedBytes -= old.length;
				encodedOrder.remove(tile);
			}
			encodedBytes += val.length;
			// Putting a tile that is already cached replaces its entry and moves its key to the end
			// of the order list.
			encodedOrder.addLast(tile);
		}
		addImage(tile, img);
	}

	/**
	 * {@inheritDoc}
	 * Returns a BufferedImage from the key, which should be a URI
	 */
	@Override
	public BufferedImage get(URI key) throws IOException {
		
		synchronized (imageCache) {
			if (imageCache.containsKey(key)) {
				// Moving the key to the end marks it as most recently used; LinkedList.remove
				// scans the whole list.
				imageOrder.remove(key);
				imageOrder.addLast(key);
				return imageCache.get(key);
			}
		}
		
		synchronized (encodedCache) {
			if (encodedCache.containsKey(key)) {
				logMessage("retrieving from bytes");
				encodedOrder.remove(key);
				encodedOrder.addLast(key);
				byte[] bytes = encodedCache.get(key);
				// A decoded image is promoted back into the image cache so the next get skips
				// decoding.
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
				addImage(key, img);
				return img;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * Called to request a free up of available memory. This method should drop references to cached tiles
	 * so that the garbage collector can free up memory.<p>
	 * The method retires all of the uncompressed tiles from the cache
	 */
	@Override
	public void needMoreMemory() {
		synchronized (imageCache) {
			imageCache.clear();
			// Only decoded images are dropped; compressed bytes stay and can be decoded again on
			// demand.
			imageBytes = 0;
			imageOrder.clear();
		}
		logMessage("HACK! need more memory: freeing up memory");
	}

	/**
	 * Add this image to the cache
	 * @param tile the key
	 * @param img the image
	 */
	private void addImage(URI tile, BufferedImage img) {
		synchronized (imageCache) {
			while (imageBytes > MAX_IMAGE_BYTES) {
				URI key = imageOrder.removeFirst();
				BufferedImage buf = imageCache.remove(key);
				// Null images are stored too, so a missing image is skipped during eviction to
				// keep the byte count right.
				if (buf != null) {
					imageBytes -= buf.getWidth() * buf.getHeight() * BYTES_PER_PIXEL;
				}
				logMessage("removed 1 img from image cache");
			}

			boolean present = imageCache.containsKey(tile);
			BufferedImage old = imageCache.put(tile, img);
			if (present) {
				imageOrder.remove(tile);
				if (old != null) {
					imageBytes -= old.getWidth() * old.getHeight() * BYTES_PER_PIXEL;
				}
			}
			if (img != null) {
				imageBytes += img.getWidth() * img.getHeight() * BYTES_PER_PIXEL;
			}
			imageOrder.addLast(tile);
		}

		// Reads the sizes of both caches without holding their locks, so the counts are only
		// approximate.
		logMessage("added to cache: "+
				" uncompressed = " + imageCache.keySet().size() + " / " + (imageBytes / 1000) + "k" +
				" compressed = " + encodedCache.keySet().size() + " / " + (encodedBytes / 1000) + "k");
	}

    private void logMessage(String msg) {
    }
}
