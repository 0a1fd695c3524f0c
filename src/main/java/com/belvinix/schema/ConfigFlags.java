/*
 * Document attribute carrying an offset, size and scale, with the enabled switch packed into bit 0
 * of flags ahead of the five integers.
 */
package com.belvinix.schema;

public class ConfigFlags extends DocumentAttribute {
  public static int CONSTRUCTOR_ID = 1999011;
  public int offsetX;
  public int offsetY;
  public int width;
  public int height;
  public int scale;
  public boolean enabled;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    // Only bit 0 is set or cleared, so other flag bits survive; e.g. flags 6 with enabled true is
    // written as 7.
    flags = enabled ? flags | 1 : flags & -2;
    writer.writeInt(flags);
    writer.writeInt(offsetX);
    writer.writeInt(offsetY);
    writer.writeInt(width);
    writer.writeInt(height);
    writer.writeInt(scale);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags = reader.readInt();
    this.offsetX = reader.readInt();
    this.offsetY = reader.readInt();
    this.width = reader.readInt();
    this.height = reader.readInt();
    this.scale = reader.readInt();
    this.enabled = (flags & 1) != 0;
  }
}
