/*
 * Holds paths to the game's binary data files, with built-in defaults that loadResourceNames can
 * replace from a list read from /bin/ani/reName. That file is read line by line until a line
 * containing a closing HTML tag or the end of the stream, and the chosen line is split on '&' by
 * splitFields. Fields 1 to 14 become file names under /bin/ani/, while field 0 is skipped, so
 * animationFile keeps its default. Code reading these fields sees the defaults until
 * loadResourceNames has run.
 */
package com.app.config;

import com.app.render.GameUtil;

import java.io.InputStreamReader;

public final class ResPaths
{
    //-----------------------------------------------------------
    // Variables
    //-----------------------------------------------------------

    public static String splitDir = "/bin/split/";
    public static String scriptDir = "/bin/Script/";
    public static int counter = 0;

    public static String animationFile 	= "/bin/ani/animation.bin";
    public static String choiceFile 	= "/bin/ani/choice.bin";
    public static String configFile 	= "/bin/ani/config.bin";
    public static String cssFile 		= "/bin/ani/CSS.bin";
    public static String flyerFile 		= "/bin/ani/flyer.bin";
    public static String gameDataFile 	= "/bin/ani/gameData.bin";
    public static String keyArrayFile 	= "/bin/ani/keyArray.bin";
    public static String mapFile 		= "/bin/ani/map.bin";
    public static String questVarFile 	= "/bin/ani/questvar.bin";
    public static String resFile 		= "/bin/ani/res.bin";
    public static String sceneFile 		= "/bin/ani/scenes.bin";
    public static String scriptFile 	= "/bin/ani/script.bin";
    public static String stringFile 	= "/bin/ani/string.bin";
    public static String uiFormFile 	= "/bin/ani/uiform.bin";
    public static String uiResFile 		= "/bin/ani/uires.bin";
    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------

    public static void loadResourceNames() {
        // Uses the first line closing an HTML block, otherwise the last line read
        InputStreamReader         inR    = null;
        java.io.BufferedReader    bufIn  = null;
        String res = null;
        String lastLine = null;
        try{
            inR    = new InputStreamReader(GameUtil.openStream("/bin/ani/reName"));
            bufIn  = new java.io.BufferedReader(inR);
            while(true) {
                res = bufIn.readLine();
                if(res == null) {
                    // At end of stream the last line read is used; an empty file leaves res null,
                    // so every path keeps its default.
                    res = lastLine;
                    break;
                }
                // The line holding the closing tag is kept in res and becomes the line that is
                // split.
                if(res.indexOf("</HTML>") > -1|| res.indexOf("</html>") > -1)
                    break;
                lastLine = res;
            }
            bufIn.close();
        } catch(Exception e) {
            // On a read error, fall back to the last line read in full, which may be null.
            res = lastLine;
            e.printStackTrace();
        }

        if(res != null){
            // Fewer than 15 fields throws ArrayIndexOutOfBoundsException here, for example "a&b",
            // which gives two fields and fails at index 2; an empty line makes splitFields return
            // null.
            String[] splitResult = splitFields(res);

            choiceFile = "/bin/ani/" + splitResult[1];
            configFile = "/bin/ani/" + splitResult[2];
            cssFile = "/bin/ani/" + splitResult[3];
            flyerFile = "/bin/ani/" + splitResult[4];
            gameDataFile = "/bin/ani/" + splitResult[5];
            keyArrayFile = "/bin/ani/" + splitResult[6];
            mapFile = "/bin/ani/" + splitResult[7];
            questVarFile = "/bin/ani/" + splitResult[8];
            resFile = "/bin/ani/" + splitResult[9];
            sceneFile = "/bin/ani/" + splitResult[10];
            scriptFile = "/bin/ani/" + splitResult[11];
            stringFile = "/bin/ani/" + splitResult[12];
            uiFormFile = "/bin/ani/" + splitResult[13];
            uiResFile = "/bin/ani/" + splitResult[14];
        }
    }

    /**
     * Splits on '&', keeping empty fields between separators but dropping a trailing empty one:
     * "a&&b&" gives ["a", "", "b"], and an empty line gives null rather than an empty array.
     */
    private static String[] splitFields( String line )
    {
        java.util.Vector vector = new java.util.Vector(10, 5);
        int length;
        int i;
        StringBuffer sb = new StringBuffer();

        i = 0;
        length = line.length();

        for ( ; i < length ; )
        {

            final char ch = line.charAt (i);
            if(ch=='&'){
                vector.addElement( sb.toString() );
                sb.delete( 0, sb.length() );
            }else{
                sb.append (ch);
            }
            i++;
        }
        // The loop always ends with i equal to length, so only the sb check matters here.
        if( (i == length) && sb.length() > 0)
            vector.addElement( sb.toString() );

        length = vector.size();

        if( length > 0 )
        {
            String returnValue[] = new String[length];
            for(i=0; i<length; i++)
            {
                returnValue[i] = (String) vector.elementAt(i);
            }
            return returnValue;
        }
        return null;
    }

}
