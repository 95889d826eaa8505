/*
 * Drives the region column, starting its own RunningSketch in each test with the TWO or EIGHT
 * config and stopping it in stop(). Tests click justify buttons and dropdown entries, press arrow
 * keys and drag the scroll bar. They then compare region render bounds, the scale bar, scroll
 * state and sampled pixels with values computed from the view width and region lengths.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import processing.core.PConstants;

/** Justifying, showing, hiding, reordering and scrolling the regions. */
public class RegionsTest {
  RunningSketch s;

  @After
  public void stop() {
    // Disposes of the sketch and window that the test started.
    s.stop();
  }

  /** Drags the scroll bar to the bottom or the top edge of the view. */
  void scroll(boolean down) {
    // Moves onto the bar's midpoint, presses there, then drags and releases at the same x, at
    // either the border alone or the border plus the region view height.
    s.move(s.scrollBar());
    s.press(s.scrollBar(), PConstants.LEFT);
    int[] edge = {s.scrollBar()[0], RunningSketch.B + (down ? s.sketch._region_view_height : 0)};
    s.drag(edge);
    s.release(edge);
  }

  @Test
  public void justifyPlacesEachRegionAndTheScaleBar() throws Exception {
    s = new RunningSketch(RunningSketch.TWO);
    int w = s.v._regions_view_w;
    // The longest region, 1000 bp, spans the full width, so every region shares this scale in the
    // first three modes.
    float ppbp = w / 1000f;
    inSite.Region r2 = inSite._regions[1];
    // The pixels left over beside the 500 bp r2; for w = 800 that is 800 - 400 = 400, giving
    // bounds 0-399, 200-599, 400-799 and 0-799.
    int unused = w - Math.round(500 * ppbp);
    int[][] startStop = {{0, Math.round(499 * ppbp)}, {unused / 2, w - 1 - unused / 2}, {unused, w - 1}, {0, w - 1}};
    for (int a = 0; a < 4; a++) {
      s.click(s.justify(a));
      assertEquals(a, s.v._region_alignment);
      assertArrayEquals(startStop[a], new int[] {r2.renderStart(), r2.renderStop()});
      // The scale bar stays 100 bp long at the shared scale in every mode.
      assertEquals(Math.round(100 * ppbp), s.v._scale_pixel_length);
      assertEquals("100 bp", s.v._scale_tag);
    }
    // After the last mode, which fills the width, r2 takes its own scale of w / 500.
    assertEquals(w / 500f, r2.pixelPerBP(), 1e-6);
  }

  @Test
  public void hidingARegionRescalesAndRefitsTheScrollBar() throws Exception {
    s = new RunningSketch(RunningSketch.EIGHT);
    // Eight regions overflow the view height, so a scroll bar is shown.
    assertTrue(s.v._y_scroll_present);
    int bar_h = s.v._y_scroll_bar_h;
    s.click(s.regionsHeader());
    s.click(s.regionsEntry(0));
    assertFalse(inSite._regions[0].show());
    // r3, 900 bp, is now the longest and spans the width.
    assertEquals(900, inSite._regions_max_len);
    // r3 now ends on the last pixel of the view.
    assertEquals(s.v._regions_view_w - 1, inSite._regions[2].renderStop());
    // With one region fewer to scroll through, the bar grows.
    assertTrue(s.v._y_scroll_bar_h > bar_h);
  }

  @Test
  public void upAndDownMoveTheRightClickedRegion() throws Exception {
    s = new RunningSketch(RunningSketch.TWO);
    inSite.Region r1 = inSite._regions[0], r2 = inSite._regions[1];
    s.click(s.regionsHeader());
    // The right click picks r1, and the region array itself is reordered: DOWN swaps it with r2,
    // DOWN at the bottom does nothing, UP restores.
    s.rightClick(s.regionsEntry(0));
    s.key(PConstants.CODED, PConstants.DOWN);
    assertArrayEquals(new inSite.Region[] {r2, r1}, inSite._regions);
    s.key(PConstants.CODED, PConstants.DOWN);
    assertArrayEquals(new inSite.Region[] {r2, r1}, inSite._regions);
    s.key(PConstants.CODED, PConstants.UP);
    assertArrayEquals(new inSite.Region[] {r1, r2}, inSite._regions);
  }

  @Test
  public void draggingTheScrollBarMovesTheViewAndStopsAtBothEnds() throws Exception {
    s = new RunningSketch(RunningSketch.EIGHT);
    scroll(true);
    // At the bottom the bar's start equals the view height minus the bar height.
    assertEquals(s.v._regions_view_h - s.v._y_scroll_bar_h, s.v._y_scroll_bar_start);
    // at() subtracts the scroll offset, so this point lands on r8 in the last slot once scrolled.
    s.move(s.at(7, 100, 7, -5));
    assertEquals(7, s.v._rolled_over_region);
    scroll(false);
    assertEquals(0, s.v._y_scroll_bar_start);
    // At the top, both the bar start and the scroll fraction are zero.
    assertEquals(0, s.v._percent_regions_start, 0);
  }

  @Test
  public void withAHiddenRegionTheLastShownOneScrollsIntoView() throws Exception {
    s = new RunningSketch(RunningSketch.EIGHT);
    s.click(s.regionsHeader());
    // Hiding r1 shifts r8 into shown slot 6.
    s.click(s.regionsEntry(0));
    scroll(true);
    s.frame();
    // r8, 300 bp, in the last of the seven shown slots.
    s.move(s.at(7, 100, 6, -5));
    assertEquals(7, s.v._rolled_over_region);
    // Near r8's bp 399 the pixel 2 px to the left reads 235 and the pixel 5 px to the right reads
    // white (255).
    int[] end = s.at(7, 399, 6, 22);
    assertEquals(235, s.grey(end[0] - 2, end[1]));
    assertEquals(255, s.grey(end[0] + 5, end[1]));
  }

  @Test
  public void aRegionHiddenBelowTheViewLeavesNoExtraRowUnderIt() throws Exception {
    s = new RunningSketch(RunningSketch.EIGHT);
    s.click(s.regionsHeader());
    s.click(s.regionsEntry(7));
    s.frame();
    // Seven shown slots: the seventh, r7's, lies wholly below the view and is not drawn.
    int[] under = s.at(6, 300, 6, 5);
    // A white pixel where r7's bars would sit shows nothing is drawn under the last visible slot.
    assertEquals(255, s.grey(under[0], under[1]));
  }
}
