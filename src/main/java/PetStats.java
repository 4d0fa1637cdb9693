/**
 * The player's attributes. applyAction changes them per action code and keeps humanities, science,
 * computer, art, sports and social within 0 to 150.
 */
public final class PetStats {
   public int storyStep;
   public int birthMonth;
   public int birthDay;
   public int energy;
   public int humanities;
   public int science;
   public int computer;
   public int art;
   public int sports;
   public int social;
   public int money;
   public int readingCount;
   public int paintingCount;
   public int exerciseCount;
   public String playerName;
   GameCanvas game;

   public PetStats(GameCanvas game) {
      this.storyStep = 0;
      this.energy = 100;
      this.game = game;
   }

   /**
    * Energy is spent even when the action fails and is never clamped, and neither are money or the
    * visit counts. Codes other than 0 to 5, 9 and 10 change nothing and report success.
    */
   public final boolean applyAction(int action) {
      boolean success = true;
      switch(action) {
      case 0:
         this.energy -= 40;
         ++this.humanities;
         ++this.science;
         ++this.computer;
         --this.sports;
         --this.social;
         break;
      case 1:
         this.energy -= 20;
         // The parameter is reused as a bonus from the current stat: each full 10 points above 60
         // lowers the roll threshold by 5. Humanities 100 gives 20, so the roll must exceed 40.
         // Humanities 0 gives -30, so it must exceed 90. Division truncates toward zero, so values
         // 51 to 69 give 0.
         action = (this.humanities - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            this.humanities += 3;
            --this.science;
            --this.art;
            --this.sports;
         } else {
            success = false;
         }
         break;
      case 2:
         this.energy -= 20;
         action = (this.science - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.humanities;
            this.science += 3;
            --this.art;
            --this.sports;
         } else {
            success = false;
         }
         break;
      case 3:
         this.energy -= 20;
         action = (this.computer - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            ++this.science;
            this.computer += 3;
            --this.art;
            --this.sports;
            // Runs before clamping, so it can see values up to 153; no window reaches that high.
            this.checkMiniGame(3);
         } else {
            success = false;
         }
         break;
      case 4:
         this.energy -= 20;
         action = (this.art - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.humanities;
            --this.science;
            this.art += 3;
            this.checkMiniGame(4);
         } else {
            success = false;
         }
         break;
      case 5:
         this.energy -= 20;
         action = (this.sports - 60) / 10 * 5;
         if(this.game.randomInt(100) > 60 - action) {
            --this.humanities;
            --this.science;
            --this.computer;
            this.sports += 3;
            this.checkMiniGame(5);
         } else {
            success = false;
         }
         break;
      case 9:
         this.energy -= 50;
         this.money += 50;
         break;
      case 10:
         this.energy -= 50;
         this.money += 20;
      }

      // Clamping happens once after the switch, for every action code.
      if(this.humanities < 0) {
         this.humanities = 0;
      } else if(this.humanities > 150) {
         this.humanities = 150;
      }

      if(this.science < 0) {
         this.science = 0;
      } else if(this.science > 150) {
         this.science = 150;
      }

      if(this.computer < 0) {
         this.computer = 0;
      } else if(this.computer > 150) {
         this.computer = 150;
      }

      if(this.art < 0) {
         this.art = 0;
      } else if(this.art > 150) {
         this.art = 150;
      }

      if(this.sports < 0) {
         this.sports = 0;
      } else if(this.sports > 150) {
         this.sports = 150;
      }

      if(this.social < 0) {
         this.social = 0;
      } else if(this.social > 150) {
         this.social = 150;
      }

      return success;
   }

   /**
    * The windows 90-92, 105-107, 120-122 and 135-137 are each three wide, so a stat rising by 3
    * per success cannot step over one. Computer starts mini-game 0, art mini-game 2 and sports
    * mini-game 1.
    */
   private void checkMiniGame(int stat) {
      switch(stat) {
      case 3:
         if(this.computer > 89 && this.computer < 93 || this.computer > 104 && this.computer < 108 || this.computer > 119 && this.computer < 123 || this.computer > 134 && this.computer < 138) {
            this.game.startMiniGame(0);
         }
         break;
      case 4:
         if(this.art > 89 && this.art < 93 || this.art > 104 && this.art < 108 || this.art > 119 && this.art < 123 || this.art > 134 && this.art < 138) {
            this.game.startMiniGame(2);
         }
         break;
      case 5:
         if(this.sports > 89 && this.sports < 93 || this.sports > 104 && this.sports < 108 || this.sports > 119 && this.sports < 123 || this.sports > 134 && this.sports < 138) {
            this.game.startMiniGame(1);
         }
      }

   }
}
