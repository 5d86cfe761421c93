/**
 * KEY_STAR, KEY_POUND, KEY_ENTER and KEY_0 equal the character codes of '*', '#', '\n' and '0',
 * while KEY_1 to KEY_5 are plain 1 to 5.
 */
public interface KeyCodes {
    
    /** Field value for the start key. */
    public final static int KEY_START         = 7;
    
    /** Field value for the select key. */
    public final static int KEY_SELECT        = 6;
    
    /** Field value for the enter key. */
    public final static int KEY_ENTER        = 10;
    
    /** Field value for the star key. */
    public final static int KEY_STAR        = 42;
    
    /** Field value for the hash key. */
    public final static int KEY_POUND        = 35;
    
    /** Field value for the 1 key. */
    public final static int KEY_1        = 1;
    
    /** Field value for the 2 key. */
    public final static int KEY_2        = 2;
    
    /** Field value for the 3 key. */
    public final static int KEY_3        = 3;
    
    /** Field value for the 4 key. */
    public final static int KEY_4        = 4;
    
    /** Field value for the 5 key. */
    public final static int KEY_5        = 5;
    
    /** Field value for the 0 key. */
    public final static int KEY_0        = 48;
    
    /**
     * Character codes 49 to 57, so KEY_1 and KEY_1_DIGIT never compare equal.
     */
    public final static int KEY_1_DIGIT        = '1';
    public final static int KEY_2_DIGIT        = '2';
    public final static int KEY_3_DIGIT        = '3';
    public final static int KEY_4_DIGIT        = '4';
    public final static int KEY_5_DIGIT        = '5';
    public final static int KEY_6_DIGIT        = '6';
    public final static int KEY_7_DIGIT        = '7';
    public final static int KEY_8_DIGIT        = '8';
    public final static int KEY_9_DIGIT        = '9';
    
}
