package com.app.render;

public final class EquipmentLoader {
   /** The item id is the row of GameData.itemStatTable. */
   public static final ValueHolder loadEquipment(short itemId) {
      // Every call returns a new holder, and only value is set.
      ValueHolder item = new ValueHolder();
      item.value = itemId;
      return item;
   }
}
