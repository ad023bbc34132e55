package com.app.render;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.app.config.ResPaths;

/**
 * The level script engine. A stage actor with a linkId runs script linkId of the level (state 8).
 * A script is a list of shorts: 0 end (back to battle); 1 actor, text, mode: dialogue (state 9);
 * 2 question, n, n targets: choice (state 13), then jump to the target of the answer; 3 level, x,
 * y, flag: scene change (state 12); 4 ticks: wait.
 */
public final class ActorManager {
   /** Script variables; one array under both names. */
   public static short[] counters;
   public static short[] triggerStates;
   /** Per variable: 0 kept, 1 reset on a fresh level start, 2 also reset on re-entry. */
   public static byte[] triggerTypes;
   public static String[] questions;
   public static String[][] options;
   public static int[] answers;
   /** Position in the running script, ticks left to wait, 1 while a choice is open. */
   public static short cursor;
   public static short delay;
   public static byte step;

   public short[][] scriptTable;
   public short[] scriptData;
   public Object cache;
   public String[] dialogTexts;
   public short[][] dialogSigns;
   public Sprite activeActor;
   public Object tempImage;

   /** Reads the variable types (questvar.bin) and the choice texts (choice.bin). */
   public static final void init() {
      try {
         DataInputStream in = GameUtil.openStream(ResPaths.questVarFile);
         // Each block starts with a signed short count. A negative count throws, and the catch
         // below then leaves every later table null.
         in.readFully(triggerTypes = new byte[in.readShort()]);
         in.close();
         in = GameUtil.openStream(ResPaths.choiceFile);
         questions = new String[in.readShort()];
         options = new String[questions.length][];
         for (int i = 0; i < questions.length; ++i) {
            questions[i] = in.readUTF();
            options[i] = new String[in.readShort()];
            for (int k = 0; k < options[i].length; ++k) {
               options[i][k] = in.readUTF();
            }
         }
         in.close();
      } catch (Exception e) {
         // After a failure, the tables not yet read stay null, and reset or a choice will throw on
         // them.
         e.printStackTrace();
      }
   }

   public static final void reset() {
      // Both names get the same array, so a write through one shows through the other. Every
      // variable starts at 0, and init must have run first or triggerTypes is null.
      counters = triggerStates = new short[triggerTypes.length];
      answers = new int[questions.length];
   }

   public static final void register(Sprite actor) {
   }

   public static final void draw(Graphics g) {
      GameState.renderScene(g);
   }

   public static final void start() {
   }

   public static final void stop() {
   }

   /** Reads the scripts, dialogue texts and their signs of one level from script.bin. */
   public final void load(byte level) throws Exception {
      DataInputStream in = GameUtil.openStream(ResPaths.scriptFile);
      // Level blocks are stored back to back, so this reads level + 1 blocks and keeps only the
      // last. Level 2 reads and drops blocks 0 and 1.
      for (int k = 0; k <= level; ++k) {
         this.scriptTable = AnimData.readRows(in);
         this.dialogTexts = new String[in.readShort()];
         for (int i = 0; i < this.dialogTexts.length; ++i) {
            this.dialogTexts[i] = in.readUTF();
         }
         this.dialogSigns = AnimData.readRows(in);
      }
      in.close();
   }

   public final void activate(Sprite actor) {
      actor.addFlags(2048);
      this.activeActor = actor;
      // linkId must be a row of the table of the loaded level.
      this.scriptData = this.scriptTable[actor.linkId];
      cursor = 0;
      delay = 0;
      step = 0;
      GameState.switchState((byte) 8);
   }

   /** Runs commands until one leaves state 8 or waits. */
   public final void update() {
      short[] s = this.scriptData;
      // While waiting, no command runs. delay 3 skips three updates, and the fourth resumes after
      // the wait command.
      if (delay > 0) {
         --delay;
         return;
      }
      // The loop ends only when gameState leaves 8 or a wait returns. A command that does neither,
      // such as a choice jump, runs on in the same tick.
      while (GameState.gameState == 8) {
         switch (s[cursor]) {
         case 1:
            GameState.dialogActorId = s[cursor + 1];
            GameState.dialogIndex = s[cursor + 2];
            GameState.dialogMode = s[cursor + 3];
            cursor += 4;
            GameState.switchState((byte) 9);
            break;
         case 2:
            // The first visit opens the choice and leaves cursor on the command. The next update
            // after the answer comes back here with step 1 and jumps.
            if (step == 0) {
               step = 1;
               GameState.questionIndex = (byte) s[cursor + 1];
               GameState.switchState((byte) 13);
            } else {
               step = 0;
               // The target is an absolute index into the script. For {2, q, 2, t0, t1},
               // answers[q] = 1 picks t1. The answer must be from 0 to n - 1.
               cursor = s[cursor + 3 + answers[s[cursor + 1]]];
            }
            break;
         case 3:
            GameState.entryLevel = (byte) s[cursor + 1];
            GameState.entryX = s[cursor + 2];
            GameState.entryY = s[cursor + 3];
            GameState.entryFlag = (byte) s[cursor + 4];
            cursor += 5;
            GameState.switchState((byte) 12);
            break;
         case 4:
            delay = s[cursor + 1];
            cursor += 2;
            return;
         default:
            // Code 0 and any unknown code end the script. cursor stays on that code.
            GameState.switchState((byte) 3);
         }
      }
   }
}
