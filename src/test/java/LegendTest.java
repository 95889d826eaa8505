/*
 * Checks the legend column's colour drag and drop, clear button, show and hide toggles and
 * reordering on the two-region config. Results are read from the static type array and the order
 * array, and colours are compared with the sketch's SITE_COLOR palette and DEFAULT_COLOR.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PConstants;

/** Colouring, clearing, showing, hiding and reordering the factor types in the legend column. */
public class LegendTest extends SketchTestBase {
  int colour(int type) {
    // Takes a type index, not a display row; the two agree in these tests because no type is
    // reordered before a colour is read.
    return inSite._binding_site_types[type].showColor();
  }

  @Test
  public void aSwatchDroppedOnALegendBoxColoursItsType() {
    // Drops swatch 2 on display row 1, which is bcd.
    s.colour(2, 1);
    assertEquals(s.sketch.SITE_COLOR[2], colour(1));
    // Dropped outside the legend: nothing changes.
    s.press(s.swatch(3), PConstants.LEFT);
    s.release(s.justify(0));
    assertEquals(s.sketch.DEFAULT_COLOR, colour(0));
    assertEquals(s.sketch.SITE_COLOR[2], colour(1));
    assertEquals(s.sketch.DEFAULT_COLOR, colour(2));
  }

  @Test
  public void draggingALegendBoxMovesItsColourOnlyOnALongDrag() {
    s.colour(4, 0);
    // The 3 px right and 2 px down offset, with no drag event between, counts as too short a drag,
    // so type 0 keeps swatch 4's colour.
    int[] nearby = {s.legendBox(0)[0] + 3, s.legendBox(0)[1] + 2};
    s.press(s.legendBox(0), PConstants.LEFT);
    s.release(nearby);
    assertEquals(s.sketch.SITE_COLOR[4], colour(0));

    s.press(s.legendBox(0), PConstants.LEFT);
    // A drag event to row 2 followed by the release there moves the colour: row 0 returns to grey
    // and row 2 takes swatch 4.
    s.drag(s.legendBox(2));
    s.release(s.legendBox(2));
    assertEquals(s.sketch.DEFAULT_COLOR, colour(0));
    assertEquals(s.sketch.SITE_COLOR[4], colour(2));

    // The grey box no longer drags.
    s.press(s.legendBox(0), PConstants.LEFT);
    // Pressing a grey box selects no colour, so releasing over row 1 leaves it grey.
    assertFalse(s.v._legend_site_color_selected);
    s.release(s.legendBox(1));
    assertEquals(s.sketch.DEFAULT_COLOR, colour(1));
  }

  @Test
  public void clearTakesEveryTypeBackToGrey() {
    s.colour(0, 0);
    // Swatch 7 lies in the palette's second row (7 / 5 = 1, column 7 % 5 = 2).
    s.colour(7, 2);
    s.click(s.clearButton());
    for (int t = 0; t < 3; t++)
      assertEquals(s.sketch.DEFAULT_COLOR, colour(t));
  }

  @Test
  public void hidingATypeMovesTheLegendAndPickerUp() {
    // Hiding a type removes one 15 px legend row and moves the picker below up by the same;
    // showing it again restores the picker.
    int legend_h = s.v._site_legend_h, picker_y = s.v._color_picker_origin[1];
    s.click(s.typesHeader());
    assertTrue(s.v._site_types_dropped_down);
    // Dropdown entries are 14 px apart, and entry 1 is bcd.
    s.click(s.typesEntry(1));
    assertFalse(inSite._binding_site_types[1].show());
    assertEquals(legend_h - 15, s.v._site_legend_h);
    assertEquals(picker_y - 15, s.v._color_picker_origin[1]);
    s.click(s.typesEntry(1));
    assertTrue(inSite._binding_site_types[1].show());
    assertEquals(picker_y, s.v._color_picker_origin[1]);
  }

  @Test
  public void upAndDownMoveTheRightClickedType() {
    s.click(s.typesHeader());
    // The right click picks type 1; UP moves it to the front, a second UP at the top changes
    // nothing, and DOWN puts it back, with _binding_site_order listing type indices in display
    // order.
    s.rightClick(s.typesEntry(1));
    s.key(PConstants.CODED, PConstants.UP);
    assertArrayEquals(new int[] {1, 0, 2}, inSite._binding_site_order);
    s.key(PConstants.CODED, PConstants.UP);
    assertArrayEquals(new int[] {1, 0, 2}, inSite._binding_site_order);
    s.key(PConstants.CODED, PConstants.DOWN);
    assertArrayEquals(new int[] {0, 1, 2}, inSite._binding_site_order);
  }
}
