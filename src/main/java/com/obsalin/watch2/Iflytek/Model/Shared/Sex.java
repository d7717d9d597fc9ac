/*
 * Maps the integer sex codes 0, 1 and 2 to enum values and back, and gives a localized label for
 * each from string resources.
 */
package com.obsalin.watch2.Iflytek.Model.Shared;

import android.content.Context;

public enum Sex {
    Unknown(0),
    Man(1),
    Woman(2);

    private int value;

    Sex(int value){
        this.value = value;
    }

    public String toString(Context context){
        switch (this){
            case Man:
                return context.getString(2131165491);
            case Woman:
                return context.getString(2131165806);
            case Unknown:
            default:
                return context.getString(2131165744);
        }
    }

    public String toIntString(){
        return String.valueOf(this.toIntValue());
    }

    public int toIntValue(){
        return value;
    }

    /**
     * Overloads the built-in valueOf(String); any code other than 1 or 2, such as 7 or -1, yields
     * Unknown, which maps back to 0.
     */
    public static Sex valueOf(int sexIntValue){
        switch (sexIntValue){
            case 1:
                return Man;
            case 2:
                return Woman;
            case 0:
            default:
                return Unknown;
        }
    }
}
