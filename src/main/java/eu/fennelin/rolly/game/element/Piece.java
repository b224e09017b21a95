/*
 * Draws a filled circle in its roll type's paint at a position fixed at construction. It maps its
 * direction and index to a slot on the grid's edge. The board supplies position, cell size, grid
 * size and the slot array; the theme supplies the paint.
 */
package eu.fennelin.rolly.game.element;

import android.graphics.Canvas;
import android.graphics.Point;
import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.Board;
import eu.fennelin.rolly.view.BoardTheme;

public class Piece implements Tile {

  
  private int index;
  
  private Direction direction;
  
  private RollType rollType;
  
  private Point position;

  private int size;

  private Board board;

  private BoardTheme theme;

  private SoundPlayer sounds;
  
  
  public Piece(int index, Direction direction, RollType rollType, Board board, BoardTheme theme, SoundPlayer sounds) {
    super();
    this.index = index;
    this.direction = direction;
    this.rollType = rollType;
    this.board = board;
    this.theme = theme;
    // Position and size are read once here and never refreshed by this class.
    this.position = board.getPosition(this);
    this.size = board.getCellSize();
    this.sounds = sounds;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public void playSound(final int soundId) {
    sounds.playSound(soundId);
  }

  
  @Override
  public void draw(Canvas canvas) {
    int ax = position.x;
    int ay = position.y;
    // The centre is position plus half a cell, e.g. size 60 at (120, 0) draws radius 30 centred at
    // (150, 30).
    canvas.drawCircle(ax + size / 2, ay + size / 2, size / 2, theme.getPaint(rollType));
  }

  @Override
  public Direction getDirection() {
    return direction;
  }

  @Override
  public RollType getRollType() {
    return rollType;
  }


  @Override
  public Slot getSlot() {
    Slot slot = null;
    Slot[][] slots = board.getSlots();
    int gridSize = board.getGridSize();
    // NORTH and SOUTH keep index in the first subscript and use 0 or gridSize - 1 in the second;
    // WEST and EAST swap them. With gridSize 5 and index 2, EAST gives slots[4][2].
    switch (direction) {
      case NORTH:
        slot = slots[index][0];
        break;
      case SOUTH:
        slot = slots[index][gridSize - 1];
        break;
      case WEST:
        slot = slots[0][index];
        break;
      case EAST:
        slot = slots[gridSize - 1][index];
        break;
    }
    return slot;
  }

  

}
