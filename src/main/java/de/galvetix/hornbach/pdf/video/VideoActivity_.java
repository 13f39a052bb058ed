package de.galvetix.hornbach.pdf.video;

import android.os.Bundle;

import de.galvetix.hornbach.R;

/**
 * Sets the @EActivity layout once VideoActivity.onCreate has run.
 */
public final class VideoActivity_
    extends VideoActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so VideoActivity.onCreate runs before these views exist.
        setContentView(R.layout.activity_video);
    }

}
