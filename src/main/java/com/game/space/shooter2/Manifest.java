/*
 * Exposes one custom permission name as a string constant.
 */
package com.game.space.shooter2;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.game.space.shooter2.permission.C2D_MESSAGE";
    }

}
