/*
 * Acts as the serialization proxy for an enum entries list. It stores only the enum class and,
 * when read back, rebuilds the list from that class's current constants.
 */
package app.enums;

import entries.EnumEntriesFactory;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesSerialized implements Serializable {
   public final Class<?> enumClass;

   public EnumEntriesSerialized(Enum[] entries) {
      Intrinsics.checkNotNullParameter(entries, "entries");
      // For an array typed as a concrete enum such as Color[], this yields Color.
      Class<?> componentType = entries.getClass().getComponentType();
      Intrinsics.checkNotNull(componentType);
      this.enumClass = componentType;
   }

   private final Object readResolve() {
      Object[] constants = this.enumClass.getEnumConstants();
      Intrinsics.checkNotNullExpressionValue(constants, "getEnumConstants(...)");
      return EnumEntriesFactory.create((Enum[])constants);
   }
}
