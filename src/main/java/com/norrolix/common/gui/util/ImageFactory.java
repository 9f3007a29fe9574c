/*
 * Loads images from the icons resource folder by key and caches both descriptors and images for
 * the whole run. getImage builds on getImageDescriptor. A key with no matching resource, including
 * null, maps to one shared transparent 16x16 descriptor.
 */
package com.norrolix.common.gui.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * 图片工厂：按图片键（Images中的文件名）取得图片和图片描述，并缓存。
 * 图片文件放在插件的icons目录下；没有对应文件的键得到一个16x16的空白图片。
 */
public class ImageFactory {
	// 图片文件所在目录
	private static final String ICON_PATH = "/icons/"; //$NON-NLS-1$
	// 图片缓存，程序运行期间不释放
	private static Map<String, Image> images = new HashMap<String, Image>();
	// 图片描述缓存
	private static Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();
	// 空白图片描述
	private static ImageDescriptor blankDescriptor;

	private ImageFactory() {
	}

	/**
	 * 取得图片（在UI线程调用）
	 * @param key 图片键
	 * @return 图片，不会为null
	 */
	public static synchronized Image getImage(String key) {
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			// Uses the calling thread's display if it has one, otherwise the default display. A
			// cached image that was disposed is created again.
			image = getImageDescriptor(key).createImage(Display.getCurrent() != null ? Display.getCurrent() : Display
					.getDefault());
			images.put(key, image);
		}
		return image;
	}

	/**
	 * 取得图片描述
	 * @param key 图片键
	 * @return 图片描述，没有图片文件时为空白图片
	 */
	public static synchronized ImageDescriptor getImageDescriptor(String key) {
		ImageDescriptor descriptor = descriptors.get(key);
		if (descriptor == null) {
			URL url = key == null ? null : ImageFactory.class.getResource(ICON_PATH + key);
			descriptor = url != null ? ImageDescriptor.createFromURL(url) : getBlankDescriptor();
			// Misses are cached too, so a key that had no file keeps the blank image for the rest
			// of the run.
			descriptors.put(key, descriptor);
		}
		return descriptor;
	}

	/**
	 * 16x16的全透明图片
	 */
	private static ImageDescriptor getBlankDescriptor() {
		if (blankDescriptor == null) {
			PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) });
			// The image is one bit deep and every pixel starts at index 0, which is marked
			// transparent, so the whole image is see-through. The same data is returned for every
			// zoom level.
			ImageData data = new ImageData(16, 16, 1, palette);
			data.transparentPixel = 0;
			blankDescriptor = ImageDescriptor.createFromImageDataProvider(zoom -> data);
		}
		return blankDescriptor;
	}
}
