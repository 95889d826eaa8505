/*
 * Checks the sketch's hover state on the two-region config. Each test moves the simulated pointer
 * with RunningSketch.move, then reads the RegionViewer's rolled-over flags and indices, which
 * site() and feature() resolve into the region's objects. Pixel checks call frame() first, so the
 * colour read comes from a fresh draw. Two tests reorder the factor types with moveHbDown before
 * hovering, which shows that legend rows follow display order rather than type index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PConstants;

/** Hovering binding sites, features and legend entries. */
public class HoverTest extends SketchTestBase {
  inSite.BindingSite site() {
    // Resolves the region and site indices the viewer stored on the last move against the static
    // region array, so it is only meaningful after a move that set _binding_site_rolled_over.
    return inSite._regions[s.v._rolled_over_region].bindingSite(s.v._rolled_over_binding_site);
  }

  inSite.Feature feature() {
    return inSite._regions[s.v._rolled_over_region].feature(s.v._rolled_over_feature);
  }

  /** In the factors dropdown, moves hb down below bcd and closes it: display order bcd, hb, kr. */
  void moveHbDown() {
    // The first header click opens the types dropdown, the right click on entry 0 picks hb to
    // move, DOWN swaps it past bcd and the second header click closes the list.
    s.click(s.typesHeader());
    s.rightClick(s.typesEntry(0));
    s.key(PConstants.CODED, PConstants.DOWN);
    s.click(s.typesHeader());
  }

  /** Whether the legend box in display row is outlined. */
  boolean outlined(int row) throws Exception {
    s.frame();
    // Samples a point 10 px into the legend box of the given display row (rows are 15 px apart),
    // and takes a grey level under 100 as the dark outline.
    return s.grey(RunningSketch.B + s.v._site_legend_origin[0] + 10, RunningSketch.B + s.v._site_legend_origin[1] + 10 + row * 15) < 100;
  }

  @Test
  public void hoveringASiteShowsItAndItsTypesRange() {
    // hb 1200-1219, strength 2 of hb's 4: 15 px tall.
    s.move(s.at(0, 1210, 0, 5));
    // 5 px above slot 0's baseline falls inside that 15 px bar, so the site under bp 1210 of r1 is
    // reported.
    assertTrue(s.v._binding_site_rolled_over);
    assertEquals(0, s.v._rolled_over_region);
    assertEquals(1200, site().start());
    assertEquals(1219, site().stop());
    // The site's type indexes the global type array, not the display order.
    inSite.BindingSiteType type = inSite._binding_site_types[site().type()];
    assertEquals("hb", type.tag());
    assertEquals(4f, type.maxStrength(), 0);
  }

  @Test
  public void aPointerAboveAShortSiteFindsTheTallerSiteBeneath() {
    // 22 px up clears the short hb bar at bp 1210, yet the hover still lands on the 1000-1599 site
    // drawn beneath it.
    s.move(s.at(0, 1210, 0, 22));
    assertTrue(s.v._binding_site_rolled_over);
    assertEquals(1000, site().start());
    assertEquals(1599, site().stop());
    // Above every bar: nothing.
    s.move(s.at(1, 820, 1, 25));
    assertFalse(s.v._binding_site_rolled_over);
  }

  @Test
  public void hoveringAFeatureAndTheRegionEnds() {
    // A negative h puts the pointer 5 px below the baseline, where features are hit-tested, and at
    // bp 1920 the hit is the tss feature.
    s.move(s.at(0, 1920, 0, -5));
    assertTrue(s.v._feature_rolled_over);
    assertEquals("tss", feature().tag());
    // At bp 1000, r1's start, the hit is the zero-length start marker that StartTest lists.
    s.move(s.at(0, 1000, 0, -5));
    assertEquals(1000, feature().start());
    assertEquals(0, feature().len());
    // In slot 1 at bp 999 the region index becomes 1, so features are found in the second region
    // as well.
    s.move(s.at(1, 999, 1, -5));
    assertEquals(1, s.v._rolled_over_region);
    assertEquals(999, feature().start());
  }

  @Test
  public void hoveringALegendEntryLiftsItsType() throws Exception {
    // bp 650 of r2, 15 px above slot 1's baseline: it reads light (above 200) before the hover and
    // dark (below 100) once legend entry 1, bcd, is hovered.
    int[] bcdInR2 = s.at(1, 650, 1, 15);
    s.frame();
    assertTrue(s.grey(bcdInR2[0], bcdInR2[1]) > 200);
    s.move(s.legendBox(1));
    assertTrue(s.v._binding_site_type_rolled_over);
    assertEquals(1, s.v._rolled_over_binding_site_type);
    s.frame();
    assertTrue(s.grey(bcdInR2[0], bcdInR2[1]) < 100);
    assertTrue(outlined(1));
  }

  @Test
  public void afterAReorderTheHoveredTypeIsLiftedAndTheOthersStay() throws Exception {
    // After this, display row 1 holds hb rather than bcd, so the hover below targets hb.
    moveHbDown();
    s.move(s.legendBox(1));
    s.frame();
    int[] bcdInR2 = s.at(1, 650, 1, 7);
    // The bcd pixel must still read exactly 0xD2, so hovering hb's row leaves bcd's drawing
    // untouched.
    assertEquals(0xD2, s.grey(bcdInR2[0], bcdInR2[1]));
  }

  @Test
  public void afterAReorderAHoveredSiteOutlinesItsOwnLegendEntry() throws Exception {
    moveHbDown();
    s.move(s.at(0, 1210, 0, 5));
    // The hovered hb site now sits in display row 1, so row 1 is outlined and row 0 (bcd) is not.
    assertTrue(outlined(1));
    assertFalse(outlined(0));
  }

  @Test
  public void leavingTheViewDropsTheLegendHighlight() {
    s.move(s.legendBox(0));
    assertTrue(s.v._binding_site_type_rolled_over);
    // x is 5 px short of the window width, to the right of the legend, on the same row, so the
    // pointer leaves the view and the legend flag clears.
    s.move(new int[] {s.sketch._w - 5, s.legendBox(0)[1]});
    assertFalse(s.v._binding_site_type_rolled_over);
  }
}
