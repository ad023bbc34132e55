/*
 * Defines the twelve sound slot numbers and the event names that reuse them, so several game
 * events can share one sound.
 */
package com.app.audio;

/**
 * SoundPool slots registered by MusicManager.initSounds, each SLOT_ name after the R.raw sound it
 * plays; every other name is one of them.
 */
public final class MessageType {
   /**
    * The slots run 0 to 11 with no gaps.
    */
   public static final int SLOT_CLICK = 0;
   public static final int SLOT_FIRE = 1;
   public static final int SLOT_DIE = 2;
   public static final int SLOT_FIREUP = 3;
   public static final int SLOT_MONEY = 4;
   public static final int SLOT_DAODAN = 5;
   public static final int SLOT_LSNS = 6;
   public static final int SLOT_WARNING = 7;
   public static final int SLOT_LOADING = 8;
   public static final int SLOT_BACK = 9;
   public static final int SLOT_CLEAR = 10;
   public static final int SLOT_BAOZHA = 11;

   /**
    * Each alias takes its value from a SLOT_ constant, so changing a slot number moves every alias
    * built on it. CONFIRM and BACK both play slot 9, SKILL and itemUse slot 3, and objectDestroyed
    * and enemyDown slot 11.
    */
   public static final int CLICK = SLOT_CLICK;
   public static final int BACK = SLOT_BACK;
   public static final int LOADING = SLOT_LOADING;
   public static final int CONFIRM = SLOT_BACK;
   public static final int SKILL = SLOT_FIREUP;
   public static final int characterDied = SLOT_DIE;
   public static final int objectDestroyed = SLOT_BAOZHA;
   public static final int enemyDown = SLOT_BAOZHA;
   public static final int itemUse = SLOT_FIREUP;
   public static final int thunder = SLOT_LSNS;
   public static final int itemCollected = SLOT_MONEY;
   public static final int bossDefeated = SLOT_CLEAR;
}
