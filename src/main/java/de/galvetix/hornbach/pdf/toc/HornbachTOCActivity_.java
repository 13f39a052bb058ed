/*
 * Subclass that sets fragmentFactory from HornbachFragmentFactory_ first, then lets
 * HornbachTOCActivity build itself, and only then sets the single-fragment layout.
 */
package de.galvetix.hornbach.pdf.toc;

import android.os.Bundle;

import de.galvetix.hornbach.HornbachFragmentFactory_;
import de.galvetix.hornbach.R;

/**
 * Injects the fragment factory before HornbachTOCActivity.onCreate runs, then sets the @EActivity layout.
 */
public final class HornbachTOCActivity_
    extends HornbachTOCActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, or the parent's onCreate would find fragmentFactory
        // still null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        fragmentFactory = HornbachFragmentFactory_.getInstance_(this);
    }

}
