package com.app.render;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** The ranking insert behind the results screen: the table stays sorted high to low. */
public class RankingTest {
   private static void insert(int score, int level) throws Exception {
      // insertRankScore is private, so it is called by reflection.
      Method m = GameState.class.getDeclaredMethod("insertRankScore", int.class, int.class);
      m.setAccessible(true);
      m.invoke(null, score, level);
   }

   @Test
   public void insertKeepsTheTableSortedAndDropsTheLast() throws Exception {
      GameState.shopRanks = new int[] { 900, 700, 500, 300 };
      GameState.shopCosts = new int[] { 0, 1, 2, 3 };
      // 800 goes between 900 and 700, and 300 drops off the end along with its level 3.
      insert(800, 5);
      assertArrayEquals(new int[] { 900, 800, 700, 500 }, GameState.shopRanks);
      assertArrayEquals(new int[] { 0, 5, 1, 2 }, GameState.shopCosts);
      insert(700, 4); // a tie goes below the score already there
      insert(10, 3); // lower than all: not recorded
      assertArrayEquals(new int[] { 900, 800, 700, 700 }, GameState.shopRanks);
      assertArrayEquals(new int[] { 0, 5, 1, 4 }, GameState.shopCosts);
      insert(1000, 6);
      assertArrayEquals(new int[] { 1000, 900, 800, 700 }, GameState.shopRanks);
      assertArrayEquals(new int[] { 6, 0, 5, 1 }, GameState.shopCosts);
   }
}
