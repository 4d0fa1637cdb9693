import javax.microedition.lcdui.Image;

/**
 * A girl character with a mood level
 */
public final class Girl
{
  // game canvas of the game
  GameCanvas          game;
  
  // name of the girl
  public String       name;
  
  // highest meeting seen, 0..3, cleared on reset
  public int          meetings =  0;
  
  // girls mood
  public int          mood      = 50;
  
  // girl's category
  public int          kind;
  
  /**
   * Creates a new instance of girl. 
   * @param game
   * @param kind
   */
  public Girl(GameCanvas game, int kind)
  {
    this.game = game;
    this.kind = kind; 
    
    // A kind outside 0..2 leaves name null.
    switch(this.kind)
    {
      case 0:

        this.name = "\u6797\u6653\u96e8";
      break;
      
      case 1:

        this.name = "\u590f\u6b23";
      break;
      
      case 2:
        
        this.name = "\u4e8e\u8431";
      break;
    }
  }
  
  /**
   * Returns the icon that shows how the girl
   * is feeling
   * 
   * @return The feeling icon, an image
   */
  public final Image getImage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("/imgGirl");
    sb.append(kind);
    
    // The path is /imgGirl + kind + level: 2 for mood 90 and up, 1 for 50..89, 0 below 50. For
    // example, kind 1 with mood 60 gives /imgGirl11.png.
    if(mood > 89)
    {
      sb.append("2.png");
    }
    else if(mood > 49)
    {
      sb.append("1.png");
    }
    else
    {
      sb.append("0.png");
    }

    return ImageUtil.loadImage(sb.toString());
  }
  
  /**
   * Resets the girls activity state.
   */
  public final void reset()
  {
    this.meetings  = 0;
    this.mood      = 50;
  }
  
  /**
   * Decides at random whether the girl accepts a date. The higher
   * her mood, the likelier it is.
   * 
   * @return True if the girl accepts.
   */
  public final boolean acceptsDate()
  {
    if(mood > 89)
    {
      // always accepts
      return true;
    }
    else if(mood > 79)
    {
      // 80 % accept

      return (game.randomInt(10) < 8);
    }
    else if(mood > 49)
    {
      // 50% accept

      return (game.randomInt(10) < 5);
    }
    else if(mood > 19)
    {
      // 30% accept

      return (game.randomInt(10) < 3);
    }
    
    // Mood 19 or below never accepts.
    return false;
  }
  
  /**
   * Decays the mood of the girl.
   */
  public final void decayMood()
  {
    // decay mood slowly at high levels and fast at low levels
    
    if(mood > 89)
    {
      // The higher the mood, the smaller the step. For example, 95 becomes 94, 85 becomes 82, 60
      // becomes 55 and 30 becomes 20.
      mood -= 1;
    }
    else if(mood > 79)
    {
      mood -= 3;
    }
    else if(mood > 49)
    {
      mood -= 5;
    }
    else
    {
      mood -= 10;
    }
    
    // don't allow gone past zero
    
    if(mood < 0)
    {
      mood = 0;
    }
    
    // Every decay also sets the canvas event stage to 4.
    game.eventStage = 4;
  }
}
