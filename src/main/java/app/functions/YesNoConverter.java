package app.functions;

public abstract class YesNoConverter {

    /**
     * Always writes upper case: true gives 'Y', false gives 'N'.
     */
    public static final char _access$toYesOrNo(boolean value) {
        return value ? 'Y' : 'N';
    }

    // Returns null for any character other than Y/y or N/n
    public static final Boolean _access$yesOrNoToBoolean(char value) {
        if (value == 'N' || value == 'n') {
            return Boolean.FALSE;
        }
        if (value == 'Y' || value == 'y') {
            return Boolean.TRUE;
        }
        return null;
    }
}
