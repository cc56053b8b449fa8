// Stand-in for zbar's Config constants (decoder settings), with zbar's values.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
