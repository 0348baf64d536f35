/*
 * Reads experiment assignments from a saved file into a static map from experiment name to chosen
 * variant, and GetChosenVariant answers from that map. Get needs SetContext first and reloads the
 * file on each call. GetChosenVariant reads the map without loading, so it only sees entries from
 * an earlier Get.
 */
package in.mellavo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;


import org.json.JSONObject;

import velvinix.Util;

public class Experiment 
{
  private static Experiment experiment;
  private static Context context;
  /**
   * Shared across loads: entries are added or overwritten, and none are removed here.
   */
  private static HashMap <String, String> map = new HashMap<String, String>();
  
  private Experiment()
  {
  }
  
  public static void SetContext(Context c)
  {
      context = c;
  }
  
  public static Experiment Get() throws Exception 
  {
      if (context != null)
      {
          if (experiment == null)
              experiment = new Experiment();
          experiment.Load();
          return experiment;
      }
      else
      {
          throw new Exception("Experiment context must be initialized before asking for Experiment object.");
      }
  }
  
  public static String GetChosenVariant(String expName)
  {
      // An unknown experiment falls back to "0", and so does every experiment before any load.
      String chosenVariant = "0";
      if (map.containsKey(expName))
      {
          chosenVariant = map.get(expName);
      }
      return chosenVariant;
  }
  
  private String chosenVariant = null;
  private String chosenExp = null;
  
  private boolean Load() 
  {
      boolean success = false;
      try 
      {
          String expInfo = Util.ReadFileContents(context, "expinfo.dat", false);
          if ((expInfo != null) && ((expInfo.trim().isEmpty() == false))) 
          {
              // The expected path is scriptsData, then ExperimentWrapper, then arr, whose string
              // is split using the separators "[:]" and "[*]". Any missing key throws, is logged
              // and makes Load return false.
              JSONObject scriptsData = (new JSONObject(expInfo)). getJSONObject("scriptsData");
              String expClass = "ExperimentWrapper";
              JSONObject ci = scriptsData. getJSONObject(expClass);
              String val = ci.getString("arr");
              Map<String, String> myExpList = Util. ConvertStringToStringDictionary(val, "[:]", "[*]");
              String expFormatSeparator = ";";
              for (Map.Entry<String, String> entry : myExpList.entrySet()) 
              {
                  String[] temp = entry.getValue().split(expFormatSeparator);
                  // The fourth ';' field is the variant, e.g. "a;b;c;2" gives "2". A value with
                  // fewer than four fields (an empty one, say) is skipped.
                  if (temp.length > 3) map.put(entry.getKey(), temp[3]);
              }
              success = true;
          }
          
      }
      catch (Exception ex)
      {
          Util.LogException(ex);
      }
      return success;
  }
}
