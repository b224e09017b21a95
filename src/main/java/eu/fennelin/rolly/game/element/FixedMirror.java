/*
 * A grid cell holding a diagonal mirror that never turns. resolveDirection bends an incoming
 * direction by 90 degrees according to the order. draw paints the cell bitmap, the rotated mirror
 * bitmap and two end dots. animate starts a FixedMirrorAnimation on a new thread, and that
 * animation passes the roll on to the next slot. setOrder keeps order and angle in step, and
 * RotatingMirror reuses both fields.
 */
package eu.fennelin.rolly.game.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.Board;
import eu.fennelin.rolly.game.Visibility;
import eu.fennelin.rolly.view.BoardTheme;

public class FixedMirror extends Square implements Mirror {

  private static final String TAG = FixedMirror.class.getName();
  
  /**
   * Drawing angle in degrees; setOrder makes it -45 for ascending and 45 for descending.
   */
  protected double angle;

  protected Order order;

  
  public FixedMirror(int row, int column, Order order, Board board, BoardTheme theme, SoundPlayer sounds) {
    // A plain fixed mirror always starts with roll type PRIMARY and tags itself FIXED_MIRROR.
    super(row, column, RollType.PRIMARY, board, theme, sounds, MirrorType.FIXED_MIRROR);
    setOrder(order);
  }

  /**
   * Lets a subclass such as RotatingMirror pass its own mirror type.
   */
  public FixedMirror(int row, int column, Order order, Board board, BoardTheme theme, SoundPlayer sounds, MirrorType mirrorType) {
    super(row, column, RollType.PRIMARY, board, theme, sounds, mirrorType);
    setOrder(order);
  }

  /**
   * Ascending swaps NORTH with EAST and SOUTH with WEST; descending swaps NORTH with WEST and
   * SOUTH with EAST. Applying either order twice gives back the original direction.
   */
  @Override
  public Direction resolveDirection(Direction direction) {
    Direction result = null;
    switch (order) {
      case ASCENDING:
        switch (direction) {
          case NORTH:
            result = Direction.EAST;
            break;
          case SOUTH:
            result = Direction.WEST;
            break;
          case WEST:
            result = Direction.SOUTH;
            break;
          case EAST:
            result = Direction.NORTH;
            break;
        }
        break;
      case DESCENDING:
        switch (direction) {
          case NORTH:
            result = Direction.WEST;
            break;
          case SOUTH:
            result = Direction.EAST;
            break;
          case WEST:
            result = Direction.NORTH;
            break;
          case EAST:
            result = Direction.SOUTH;
            break;
        }
        break;
    }
    return result;
  }

  @Override
  public Order getOrder() {
    return order;
  }
  

  @Override
  public void playSound(final int soundId) {
    sounds.playSound(soundId);
  }

  @Override
  public void draw(Canvas canvas) {
    Matrix matrix = new Matrix();
    int s = board.getCellSize();
    int ax = position.x;
    int ay = position.y;
    Bitmap bmp = theme.getBitmap(state);
    matrix.setTranslate(ax, ay);
    canvas.drawBitmap(bmp, matrix, null);
    Matrix matrix2 = new Matrix();
    // Moves the mirror bitmap's centre to the origin so the rotation turns it about its own
    // middle; the cell centre offset is added after rotating.
    matrix2.setTranslate(-s / 2.0f, -board.getMirrorThickness() / 2.0f);
    matrix2.postRotate((float) angle);
    matrix2.postTranslate(s / 2 + ax, s / 2 + ay);
    canvas.drawBitmap(theme.getFixedMirrorBitmap(), matrix2, null);
    // The dots sit half a cell from the centre along the mirror's diagonal, 0.707106781 being cos
    // 45. Ascending puts them bottom-left and top-right. E.g. with s 80 at (0, 0) the first dot is
    // at about (11.7, 68.3) with radius 10.
    if (getOrder() == Order.ASCENDING) {
      canvas.drawCircle((float) (s / 2 + ax - ((s / 2) * 0.707106781)), (float) (s / 2 + ay + ((s / 2) * 0.707106781)), s / 8, theme.getFixedMirrorPaint());
      canvas.drawCircle((float) (s / 2 + ax + ((s / 2) * 0.707106781)), (float) (s / 2 + ay - ((s / 2) * 0.707106781)), s / 8, theme.getFixedMirrorPaint());
    } else {
      // Descending uses the other diagonal, top-left and bottom-right.
      canvas.drawCircle((float) (s / 2 + ax - ((s / 2) * 0.707106781)), (float) (s / 2 + ay - ((s / 2) * 0.707106781)), s / 8, theme.getFixedMirrorPaint());
      canvas.drawCircle((float) (s / 2 + ax + ((s / 2) * 0.707106781)), (float) (s / 2 + ay + ((s / 2) * 0.707106781)), s / 8, theme.getFixedMirrorPaint());
    }
  }


  /**
   * Returns at once; the animation thread hands the roll on by itself.
   */
  @Override
  public void animate(Direction direction, RollType rollType, Visibility mode) {
    Thread th = new Thread(new FixedMirrorAnimation(this, direction, rollType, mode));
    th.start();
    

  }

  @Override
  public void animate(Direction direction, RollType rollType, Visibility mode, boolean wait) {

    Thread th = new Thread(new FixedMirrorAnimation(this, direction, rollType, mode));
    th.start();
    // Joins only this mirror's own thread, not the threads it starts for neighbours. An interrupt
    // is logged and the wait is dropped.
    if (wait) {
      try {
        th.join();
      } catch (InterruptedException e) {
        Log.e(TAG, e.getMessage());
      }
    }

  }
  
  /**
   * Order and angle must change together, since draw reads angle and resolveDirection reads order.
   * Any value other than DESCENDING, including null, gives -45.
   */
  public void setOrder(Order order){
	  this.order = order;
	  if (order == Order.DESCENDING) {
      angle = 45;
    } else {
      angle = -45;
    }
  }


}
