package com.app.audio;

/**
 * SoundPool slots registered by MusicManager.initSounds; every other name is one of them.
 */
public final class MessageType {
   public static final int MB_INFO = 0;
   public static final int MB_OK = 1;
   public static final int MB_CANCEL = 2;
   public static final int MB_NEXT = 3;
   public static final int MB_PREV = 4;
   public static final int MB_ERROR = 5;
   public static final int MOVE_ITEM = 6;
   public static final int WEAR_ITEM = 7;
   public static final int MB_THUBAO = 8;
   public static final int ATTACK = 9;
   public static final int ATTACKED = 10;
   public static final int DEATH = 11;

   public static final int CLICK = MB_INFO;
   public static final int BACK = ATTACK;
   public static final int LOADING = MB_THUBAO;
   public static final int CONFIRM = ATTACK;
   public static final int SKILL = MB_NEXT;
   public static final int characterDied = MB_CANCEL;
   public static final int objectDestroyed = DEATH;
   public static final int enemyDown = DEATH;
   public static final int itemUse = MB_NEXT;
   public static final int thunder = MOVE_ITEM;
   public static final int itemCollected = MB_PREV;
   public static final int bossDefeated = ATTACKED;
}
