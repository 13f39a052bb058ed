package by.alretia.android.common.imagefetcher;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images into views through Universal Image Loader.
 */
public class ImageFetcher {

    private final ImageLoader imageLoader;

    public ImageFetcher(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void loadImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView);
    }

    public void clearCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

}
