/*
 * Checks WebViewUtilModel.getCurrentPopcornPage, which should pick the PopCornPage whose url
 * begins the given URL and give HOME for anything else, including null.
 */
package com.bridetec.popcornplanet.view.web.model

import com.bridetec.popcornplanet.common.PopCornConstants.PopCornPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewUtilModelTest {
    private val model = WebViewUtilModel()

    @Test
    fun thePageIsPickedByUrlPrefixWithHomeForTheRest() {
        for (page in listOf(PopCornPage.STORY, PopCornPage.PRESS, PopCornPage.PLAY, PopCornPage.CITIZEN)) {
            // A path and query after a page's url, such as "/12?tab=1", still pick that page.
            assertEquals(page, model.getCurrentPopcornPage(page.url + "/12?tab=1"))
        }
        assertEquals(PopCornPage.HOME, model.getCurrentPopcornPage(PopCornPage.HOME.url + "event"))
        assertEquals(PopCornPage.HOME, model.getCurrentPopcornPage("https://other.example/story"))
        assertEquals(PopCornPage.HOME, model.getCurrentPopcornPage(null))
    }

}
