package com.base.common.gui.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The image registry screens release and reload their pictures through, by tag. */
@RunWith(RobolectricTestRunner.class)
public class UrlImageViewTest {

    /** Records what the view was last told to show. */
    static class Shown extends UrlImageView {
        String uri;

        Shown(String url) {
            super(RuntimeEnvironment.getApplication());
            setUrl(url);
        }

        @Override
        public void setImageURI(String uri) {
            super.setImageURI(uri);
            this.uri = uri;
        }
    }

    /** A screen that has resumed and then loads its rows keeps them when its delayed release frees the screen below. */
    @Test
    public void releaseAfterResumeFreesOnlyTheScreenBelow() {
        Shown below = new Shown("http://shop.test/below.png");
        UrlImageView.Tag top = UrlImageView.obtainTag("top");
        UrlImageView.clearTagImages("top");
        Shown row = new Shown("http://shop.test/row.png");

        UrlImageView.releaseTagImages(top);
        assertNull(below.uri);
        assertEquals("http://shop.test/row.png", row.uri);
    }
}
