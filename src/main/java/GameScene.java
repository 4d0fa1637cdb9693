import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Contains one puzzle in the game
 */
public final class GameScene
{
  
  // game's main canvas
  GameCanvas game;
  
  // game stage number
  public int                           stage;
  
  // game stage completed?
  public boolean                       done   = false;
  
  // time left for this stage
  private int                          timeLeft = 600;
  
  // puzzle piece image
  
  Image                                pieceImage;
  
  //~ model puzzle

  Image                                modelImage;
  int[]                                counts;
  
  // current selected piece
  int                                  colorIndex = 0;
  int                                  partIndex = 0;
  
  // color tables for the model puzzle
  final int[][]                        partData = {{0xFEBA9D, 0xFFFFFF}, {0xAAAAAA, 0xFFFFFF}, 
                                                       {0xDD0000, 0xFFFFFF}, {0xFFF5D5, 0xFFFFFF}, 
                                                       {0xFF9062, 0xFFFFFF}, {0xFFD27C, 0xFFFFFF}};
  
  final int[][]                        palettes = {{0xFF9062, 0xFFFFFF}, {0xFEBA9D, 0xFFFFFF}, 
                                                          {0xFFD27C, 0xFFFFFF}, {0xFFF5D5, 0xFFFFFF}, 
                                                          {0xDD0000, 0xFFFFFF}, {0xFFFFFF, 0xFFFFFF}};
  /**
   * Marker position per slot, relative to the buffer. drawOverlay adds 46,96, which is the buffer
   * origin 50,100 minus 4, so the 8x8 arc is centred on the point. For slot 0 the centre is
   * 75,135.
   */
  private final int[][]                        offsets = {{25, 35}, {40, 20}, {60, 20}, {60, 85}, {40, 85}, {30, 85}};
  /**
   * Stage 2 counts as solved when counts equals this array element by element.
   */
  private final int[]                          targetOrder = {1, 5, 4, 3, 0, 2};
  
  //~ backgrounds, sprites and the model buffer
  Image                                background;
  Image                                boyImage;
  Image                                ballImage;
  Image                                buffer;
  Graphics                             bufferGraphics;
  
  // boy position
  int                                  boyX;
  int                                  boyY;
  
  // drop list
  Vector                               drops;
  
  // points
  int                                  score = 0;
  
  //~ slide puzzle
  
  // cursor position
  int                                  cursorX;
  int                                  cursorY;
  
  // selected piece to swap
  int                                  targetX;
  int                                  targetY;
  
  // first piece already selected?
  boolean                              selecting = false;
  
  // piece array
  int[][]                              grid;
  
  // key states
  int                                  keys = 0;
  
  //~ /constructor

  /**
   * Creates a new instance of the game scene handler. Stage
   * may be one of {0: slide puzzle, 1: drop catch, 2: model puzzle}.
   * 
   * @param  canvas The calling GameCanvas
   * @param  stage  The stage number
   */
  public   GameScene(GameCanvas canvas, int _stage)
  {
    this.game  = canvas;
    this.stage = _stage;
    
    // Only the fields for the chosen stage are set and the rest stay null, so update and render
    // must see the same stage.
    switch(stage)
    {
      case 0: // slide puzzle

        pieceImage = ImageUtil.loadImage("/game1.png");
        // Solved when every cell holds its row-major index 0..8. This start order is not solved.
        grid       = new int[][] {{0, 2, 4}, {5, 8, 7}, {1, 6, 3}};
        cursorX    = 0;
        cursorY    = 0;
        targetX    = 0;
        targetY    = 0;
      break;
      
      case 1: // drop catch
        
        background    = ImageUtil.loadImage("/game2.png");
        boyImage      = ImageUtil.loadImage("/boy.png");
        ballImage     = ImageUtil.loadImage("/ball.png");
        this.boyX     = 120;
        this.boyY     = 320;
        drops         = new Vector();
      break;
      
      case 2: // model puzzle
        
        background     = ImageUtil.loadImage("/bearbg.png");
        pieceImage     = ImageUtil.loadImage("/piece.png");
        modelImage     = ImageUtil.loadImage("/model.png");
        counts         = new int[] {5, 5, 5, 5, 5, 5};
        
        // An 80x100 off-screen copy of the background. render draws it at 50,100.
        buffer         = Image.createImage(80, 100);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.drawImage(background, 0, 0, 0);   
      break;
    }
 }
  
  /**
   * Updates the game state at each game timer tick.
   */
  public final void update()
  {
    // nothing to do ?
    if(done)
    {
      return;
    }
    
    boolean done = true;
    
    switch(stage)
    {
      case 0: // slide puzzle
  
        for (int i = 0; i < grid.length; i++) 
        {
          for (int j = 0; j < grid[i].length; j++) 
          {
            // The expected value is the row-major index; with 3 columns, cell [1][2] must hold 5.
            if (grid[i][j] != (i*grid[i].length + j)) 
            {
              done = false;
              break;
            }
          }
        }
        
        if (done) 
        {
          // A win adds 5 to the stat, capped at 150.
          game.stats.computer += 5;
          if(game.stats.computer > 150)
          {
            game.stats.computer = 150;
          }
          game.showBubble("\u5b8c\u6210", 1);
        }
        else if(timeLeft  > 0)
        {
          timeLeft--;
        }
        else
        {
          game.showBubble("\u5931\u8d25", 1);
        }
        
      break;
      
      case 1: // drop catch

        // create a new drop object?
        if ((timeLeft % 10) == 0) 
        {
          // One drop is added every 10 ticks. Once timeLeft reaches 0 it stays there, and 0 % 10
          // is 0, so from then on a drop is added every tick.
          drops.addElement(new Drop(this, game.randomInt(228) + 6, 0));
        }
        
        // move boy object

        // left 
        if (isKeyHeld(10)) 
        {
          // keys is a bit set. Bit 10 moves left and is checked first, bit 12 moves right. The
          // step is 10 px per tick and boyX is clamped to 10..230.
          boyX -= 10;
          if (boyX < 10) 
          {
            boyX = 10;
          }
        } 
        
        // right
        else if(isKeyHeld(12)) 
        {
          boyX += 10;
          if (boyX > 230) 
          {
            boyX = 230;
          }
        }
        
        // move all droped objects (items)
        for (int i = 0; i < drops.size(); i++) 
        {
          Drop drop = (Drop)drops.elementAt(i);
          // Drops fall 3 px per tick and are removed once past y 320, the screen height.
          drop.y += 3;
          
          // falled down on the floor
          if (drop.y > 320) 
          {
            drop.removeSelf();
          } 
          
          // catched by boy
          if ((drop.x > (drop.owner.boyX - 10)) && (drop.x < (drop.owner.boyX + 10)) &&
              (drop.y > (drop.owner.boyY - 35)) && (drop.y < (drop.owner.boyY)))
          {
            // A drop is caught when x is within 9 px of boyX and y lies in the 34 px above boyY.
            // The boy image is anchored at its bottom, so boyY is its bottom edge.
            drop.owner.score += 1;
            drop.removeSelf();
          }
        }
        
        if(timeLeft  > 0)
        {
          timeLeft--;
        }
        else
        {
          // When time runs out, the stage passes only with at least 40 catches.
          if(score >= 40)
          {
            game.stats.sports += 5;
            if(game.stats.sports > 150)
            {
              game.stats.sports = 150;
            }
            game.showBubble("\u5b8c\u6210", 1);
          }
          else
          {
            game.showBubble("\u5931\u8d25", 1);
          }
        }
      break;
      
      case 2: // model puzzle

        for (int i = 0; i < counts.length; i++) 
        {
          if(counts[i] != targetOrder[i]) 
          {
            done = false;
            break;
          }
        }
        
        if (done) 
        {
          game.stats.art += 5;
          if(game.stats.art > 150)
          {
            game.stats.art = 150;
          }
          game.showBubble("\u5b8c\u6210", 1);
        }
        else if(timeLeft  > 0)
        {
          timeLeft--;
        }
        else
        {
          game.showBubble("\u5931\u8d25", 1);
        }
      break;
    }
  }
  
  /**
   * Draws the game's current state on the 
   * specified Graphics context.
   * 
   * @param  graphics The graphics context
   */
  public final void render(Graphics graphics)
  {
    switch(stage)
    {
      case 0: // slide puzzle

        // draw the frame

        game.drawFrame(graphics, 0, 0, 240, 320);
        
        // draw the puzzle itself

        graphics.translate(75, 70);
        
        for (int i = 0; i < grid.length; i++) 
        {
          for (int j = 0; j < grid[i].length; j++) 
          {
            // Negative codes leave the cell empty.
            int code = grid[i][j];
            if (code >= 0) 
            {
              graphics.setClip(j*30, i*60, 30, 60);
              // Pieces are 30x60 columns of one strip image. Shifting by code*30 shows column code
              // inside the clip. For example, code 4 at j 1 draws at -90, and only 30..60 is
              // visible.
              graphics.drawImage(pieceImage, j*30 - code*30, i*60, 0);
            }
          }
          
          drawOverlay(graphics);
        }
        
        graphics.translate(-75, -70);
        
        // timeLeft counts update ticks, so dividing by 10 shows the starting 600 as 60.
        graphics.drawString("\u65f6\u95f4" + timeLeft / 10, 
                            235, 5, Graphics.TOP|Graphics.RIGHT);
      break;
      
      case 1: // drop catch
        
        graphics.drawImage(background, 0, 0, 0);
        graphics.drawImage(boyImage, boyX, boyY, Graphics.BOTTOM | Graphics.HCENTER);
        
        // draw falling balls
        for (int i = 0; i < drops.size(); i++) 
        {
          Drop drop = (Drop)drops.elementAt(i);
          graphics.drawImage(drop.owner.ballImage, drop.x, drop.y, Graphics.VCENTER | Graphics.HCENTER);
        }
        
        // draw ui
        game.drawFrame(graphics, 0, 0, 80, 60);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u65f6\u95f4" + timeLeft / 10, 5, 5, 0);
        graphics.drawString("\u5f97\u5206" + score, 5, 35, 0);
      break;
      
      case 2: // model puzzle

        // draw the frame
        graphics.setColor(0xCCCC99);
        graphics.fillRect(0, 0, 240, 320);
        
        graphics.drawImage(buffer, 50, 100, 0);
        
        graphics.drawImage(modelImage, 165, 100, 0);
        
        drawOverlay(graphics);
        
        game.drawFrame(graphics, 0, 0, 60, 30);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u65f6\u95f4" + timeLeft / 10, 5, 5, 0);
      break;
    }
    
    
  }
  
  /**
   * Draws the overlay (selection cursor, toolbox) for 
   * the puzzle graphics.
   * 
   * @param  graphics The Graphics context
   */
  private void drawOverlay(Graphics graphics)
  {
    // draw selector
    
    if (stage == 0) 
    {
      // The clip is given in translated coordinates, so -75,-70 with 240x320 covers the whole
      // screen.
      graphics.setClip(-75, -70, 240, 320);
      graphics.setColor(0xFFFF00);
      graphics.drawRect(cursorX * 30, cursorY * 60, 30, 60);
      
      if (selecting) 
      {
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(targetX*30, targetY*60, 30, 60);
      }
    } 
    else
    {
      // draw toolbox

      graphics.drawImage(pieceImage, 120, 260, Graphics.TOP | Graphics.HCENTER);
      graphics.setColor(0xFFFF00);
      // Toolbox cells are 16 px wide from x 72. For example, colorIndex 2 puts the box at 104.
      graphics.drawRect(72 + (colorIndex << 4), 260, 15, 15);
      
      // selected piece
      
      graphics.setClip(175, 160, 16, 16);
      // Shifting the strip left by 16 px per index shows only piece colorIndex inside the 16x16
      // clip.
      graphics.drawImage(pieceImage, 175 - (colorIndex<<4), 160, 0);
      
      // selection arc
      
      if (selecting) 
      {
        // Reset the clip to the full screen, otherwise the arc is cut to the 16x16 clip set above.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(palettes[colorIndex][0]);
        graphics.fillArc(46 + offsets[partIndex][0],
                         96 + offsets[partIndex][1], 8, 8, 0, 360);
      }
    }
  }
  
  /**
   * Is the specified key currently pressed?
   * 
   * @param  key The key to check
   * @return True if the key is pressed, false otherwise.
   */
  private boolean isKeyHeld(int key)
  {
    // The unsigned shift plus mask reads bit key of keys. Java uses only the low 5 bits of the
    // shift count, so key must be in 0..31.
    boolean held = ((keys >>> key) & 1) == 1;
      
    if (held)
    {
      return true;
    }
    
    return false;
  }

}
