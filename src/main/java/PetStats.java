/**
 * Pet attributes. applyAction changes them per action code and keeps hunger, health, discipline,
 * hygiene, mood and fatigue within 0 to 150.
 */
public final class PetStats {
   public int actionCount;
   public int cleanliness;
   public int appetite;
   public int energy;
   public int hunger;
   public int health;
   public int discipline;
   public int hygiene;
   public int mood;
   public int fatigue;
   public int score;
   public int bonus;
   public int penalty;
   public int streak;
   public String lastMessage;
   GameCanvas game;

   public PetStats(GameCanvas game) {
      this.actionCount = 0;
      this.energy = 100;
      this.game = game;
   }

   /**
    * Energy is spent even when the action fails and is never clamped, and neither are score, bonus
    * or penalty. Codes other than 0 to 5, 9 and 10 change nothing and report success.
    */
   public final boolean applyAction(int action) {
      boolean success = true;
      byte count = 0;
      switch(action) {
      case 0:
         this.energy -= 40;
         ++this.hunger;
         ++this.health;
         ++this.discipline;
         --this.mood;
         --this.fatigue;
         break;
      case 1:
         this.energy -= 20;
         // The parameter is reused as a bonus from the current stat: each full 10 points above 60
         // lowers the roll threshold by 5. Hunger 100 gives 20, so the roll must exceed 40. Hunger
         // 0 gives -30, so it must exceed 90. Division truncates toward zero, so values 51 to 69
         // give 0.
         action = (this.hunger - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            this.hunger += 3;
            --this.health;
            --this.hygiene;
            --this.mood;
         } else {
            success = false;
         }
         break;
      case 2:
         this.energy -= 20;
         action = (this.health - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.hunger;
            this.health += 3;
            --this.hygiene;
            --this.mood;
         } else {
            success = false;
         }
         break;
      case 3:
         this.energy -= 20;
         action = (this.discipline - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            ++this.health;
            this.discipline += 3;
            --this.hygiene;
            --this.mood;
            // Runs before clamping, so it can see values up to 153; no window reaches that high.
            this.triggerEvent(3);
         } else {
            success = false;
         }
         break;
      case 4:
         this.energy -= 20;
         action = (this.hygiene - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.hunger;
            --this.health;
            this.hygiene += 3;
            this.triggerEvent(4);
         } else {
            success = false;
         }
         break;
      case 5:
         this.energy -= 20;
         action = (this.mood - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.hunger;
            --this.health;
            --this.discipline;
            this.mood += 3;
            this.triggerEvent(5);
         } else {
            success = false;
         }
         break;
      case 9:
         this.energy -= 50;
         this.score += 50;
         break;
      case 10:
         this.energy -= 50;
         this.score += 20;
      }

      // Clamping happens once after the switch, for every action code.
      if(this.hunger < 0) {
         this.hunger = 0;
      } else if(this.hunger > 150) {
         this.hunger = 150;
      }

      if(this.health < 0) {
         this.health = 0;
      } else if(this.health > 150) {
         this.health = 150;
      }

      if(this.discipline < 0) {
         this.discipline = 0;
      } else if(this.discipline > 150) {
         this.discipline = 150;
      }

      if(this.hygiene < 0) {
         this.hygiene = 0;
      } else if(this.hygiene > 150) {
         this.hygiene = 150;
      }

      if(this.mood < 0) {
         this.mood = 0;
      } else if(this.mood > 150) {
         this.mood = 150;
      }

      if(this.fatigue < 0) {
         this.fatigue = 0;
      } else if(this.fatigue > 150) {
         this.fatigue = 150;
      }

      return success;
   }

   /**
    * The windows 90-92, 105-107, 120-122 and 135-137 are each three wide, so a stat rising by 3
    * per success cannot step over one. Discipline sets stage 0, hygiene stage 2 and mood stage 1.
    */
   private void triggerEvent(int stat) {
      switch(stat) {
      case 3:
         if(this.discipline > 89 && this.discipline < 93 || this.discipline > 104 && this.discipline < 108 || this.discipline > 119 && this.discipline < 123 || this.discipline > 134 && this.discipline < 138) {
            this.game.setStage(0);
         }
         break;
      case 4:
         if(this.hygiene > 89 && this.hygiene < 93 || this.hygiene > 104 && this.hygiene < 108 || this.hygiene > 119 && this.hygiene < 123 || this.hygiene > 134 && this.hygiene < 138) {
            this.game.setStage(2);
         }
         break;
      case 5:
         if(this.mood > 89 && this.mood < 93 || this.mood > 104 && this.mood < 108 || this.mood > 119 && this.mood < 123 || this.mood > 134 && this.mood < 138) {
            this.game.setStage(1);
         }
      }

   }
}
