/*
 * Loads a saved consent status from a JSON file into one shared instance and reports whether a
 * deletion request has locked the account. setContext must run before Get or IsAccountLocked,
 * because both read the file through the stored context.
 */
package in.mellavo;

import android.content.Context;


import org.json.JSONObject;

import velvinix.Util;

public class CCPA
{
  /**
   * Holds the last status read from the file. It stays null until a file with a valid
   * consentStatus loads, and it keeps its old value when the file is empty.
   */
  private ConsentType deletionRequestStatus;
    
  public enum ConsentType
  {
      None,
      NotAsked,
      Accepted,
      Rejected,
      RequestedDelete,
      DeleteRequestCancelled,
      DataDeleted
  }
  
  private final static String CCPA_FILE_NAME = "ccpa_v3.json";
  private static CCPA ccpa;
  
  private static Context context;
  
  public static void setContext(Context c)
  {
      context = c;
  }
  
  /**
   * Requires setContext() first; otherwise it throws. The file is re-read on every
   * call, so the shared instance always reflects the saved file.
   */
  public static CCPA Get() throws Exception 
  {
      if (context != null)
      {
          if (ccpa == null)
              ccpa = new CCPA();
          ccpa.Load();
          return ccpa;
      }
      else
      {
          throw new Exception("CCPA context must be initialized before asking for CCPA object.");
      }
  }
  
  public static boolean IsAccountLocked() throws Exception 
  {
      Get();
      // Without a context Get() throws before ccpa is read.
      return ((ccpa != null) && (ccpa.deletionRequestStatus == ConsentType.RequestedDelete));
  }
  
  private void Load()
  {
      try
      {
          String fileContents = Util.ReadFileContents(context, CCPA_FILE_NAME, false);
          
          if (!fileContents.equals("")) 
          {
              JSONObject saved = new JSONObject(fileContents);
              // The status is stored as an ordinal string, so "4" maps to RequestedDelete. A
              // number outside 0 to 6 throws, and the exception is logged while the previous
              // status stays.
              int enumToInteger= Integer.parseInt(saved.getString("consentStatus"));
              this.deletionRequestStatus = ConsentType.values()[enumToInteger];
          }          
      }
      catch (Exception ex) 
      {
          Util.LogException(ex);
      }
  }
}
