package by.alretia.android.common.imagefetcher;

public interface ImageFetcherProvider {

    ImageFetcher getImageFetcher();

}
