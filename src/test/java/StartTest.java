/*
 * Starts a sketch in each test and stops it in finally, then checks what reading config.txt and
 * the region files produced. The checks cover the region and type tags and labels, a sample of
 * r1's sites and features, the opening window height, and each type's strength range with and
 * without global normalisation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Reading config.txt and the region files, and the window it opens. */
public class StartTest {

  /**
   * Collects the tags in array order.
   */
  static List<String> tags(inSite.BasicRegion[] items) {
    List<String> tags = new ArrayList<>();
    for (inSite.BasicRegion item : items)
      tags.add(item.tag());
    return tags;
  }

  @Test
  public void readsTheConfigAndRegionFilesAndOpensAtTheLegendsHeight() throws Exception {
    RunningSketch s = new RunningSketch(RunningSketch.TWO);
    try {
      assertEquals(Arrays.asList("r1", "r2"), tags(inSite._regions));
      List<String> types = new ArrayList<>();
      for (inSite.BindingSiteType t : inSite._binding_site_types)
        types.add(t.tag());
      assertEquals(Arrays.asList("hb", "bcd", "kr"), types);
      assertEquals("regions", s.sketch._region_label);
      assertEquals("factors", s.sketch._type_label);

      inSite.Region r1 = inSite._regions[0];
      // r1's last base is 1999.
      assertEquals(1999, r1.stop());
      // Longest first; the kr site has no strength and gets 1.
      assertEquals(600, r1.bindingSite(0).len());
      assertEquals(1700, r1.bindingSite(2).start());
      assertEquals(1f, r1.bindingSite(2).strength(), 0);
      // Five tokens give no tag, four do; then the start and stop markers.
      List<String> features = new ArrayList<>();
      for (int f = 0; f < r1.numFeatures(); f++)
        features.add(r1.feature(f).tag() + "@" + r1.feature(f).start());
      // Feature order is as stored in r1, with the region's start and stop markers at the end.
      assertEquals(Arrays.asList("@1300", "tss@1900", "@1000", "@1999"), features);

      // The window opens exactly as tall as the legend column plus the top and bottom borders.
      assertEquals(s.v._total_legend_h + 2 * inSite.WINDOW_BORDER_WIDTH, s.sketch._h);
    } finally {
      s.stop();
    }
  }

  /**
   * Returns the type's minimum and maximum strength, compared exactly by Arrays.equals.
   */
  static float[] range(int type) {
    inSite.BindingSiteType t = inSite._binding_site_types[type];
    return new float[] {t.minStrength(), t.maxStrength()};
  }

  @Test
  public void eachTypeRunsFromTheGlobalMinimumToItsOwnMaximum() throws Exception {
    RunningSketch s = new RunningSketch(RunningSketch.TWO);
    try {
      // Each type keeps its own maximum, 4, 8 and 1, with 0 as the common minimum.
      assertTrue(Arrays.equals(new float[] {0, 4}, range(0)));
      assertTrue(Arrays.equals(new float[] {0, 8}, range(1)));
      assertTrue(Arrays.equals(new float[] {0, 1}, range(2)));
    } finally {
      s.stop();
    }
  }

  @Test
  public void globalNormalizationGivesEveryTypeTheLargestStrength() throws Exception {
    List<String> config = new ArrayList<>(Arrays.asList(RunningSketch.TWO));
    // With global normalisation the given 0.5 becomes every minimum and bcd's 8, the largest
    // strength, becomes every maximum.
    config.add("NORMALIZATION: Global");
    config.add("GLOBAL_MIN_VALUE: 0.5");
    RunningSketch s = new RunningSketch(config.toArray(new String[0]));
    try {
      for (int t = 0; t < 3; t++)
        assertTrue(Arrays.equals(new float[] {0.5f, 8}, range(t)));
    } finally {
      s.stop();
    }
  }
}
