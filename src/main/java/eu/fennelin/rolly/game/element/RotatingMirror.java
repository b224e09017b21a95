/*
 * A mirror that turns with each roll. It bends direction like FixedMirror and draws the same
 * bitmap at its current angle with one centre dot. animate runs a RotatingMirrorAnimation on a new
 * thread, which turns the angle and then flips the order.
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

public class RotatingMirror extends FixedMirror {
  
  private final static String TAG = RotatingMirror.class.getName();

  public RotatingMirror(int row, int column, Order order, Board board, BoardTheme theme, SoundPlayer sounds) {
    // Tagged ROTATING_MIRROR; roll type PRIMARY comes through the FixedMirror constructor.
    super(row, column, order, board, theme, sounds, MirrorType.ROTATING_MIRROR);
  }

  @Override
  public void playSound(final int soundId) {
    sounds.playSound(soundId);
  }


  @Override
  public void draw(Canvas canvas) {
    Matrix matrix = new Matrix();
    Matrix matrix2 = new Matrix();
    
    int s = board.getCellSize();
    int ax = position.x;
    int ay = position.y;
    Bitmap bmp = theme.getBitmap(state);
    matrix.setTranslate(ax, ay);
    canvas.drawBitmap(bmp, matrix, null);
    
    matrix2.setTranslate(-s / 2.0f, -board.getMirrorThickness() / 2.0f);
    // angle changes during animation, so each frame shows the mirror part way through its turn.
    matrix2.postRotate((float) angle);
    matrix2.postTranslate(s / 2 + ax, s / 2 + ay);
    canvas.drawBitmap(theme.getFixedMirrorBitmap(), matrix2, null);
    // A single centre dot marks the mirror as rotating, unlike the fixed mirror's end dots.
    canvas.drawCircle(s / 2 + ax, s / 2 + ay, s / 8, theme.getFixedMirrorPaint());
  }
  

  @Override
  public void animate(Direction direction, RollType rollType, Visibility mode) {
    Thread th = new Thread(new RotatingMirrorAnimation(this, direction, rollType, mode));
    th.start();
    
  }

  @Override
  public void animate(Direction direction, RollType rollType, Visibility mode, boolean wait) {

    Thread th = new Thread(new RotatingMirrorAnimation(this, direction, rollType, mode));
    th.start();
    // As in FixedMirror, waiting joins only this mirror's thread.
    if (wait) {
      try {
        th.join();
      } catch (InterruptedException e) {
        Log.e(TAG, e.getMessage());
      }
    }

  }
  
 
}
