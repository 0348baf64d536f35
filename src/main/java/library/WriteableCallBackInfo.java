/*
 * Queues callbacks for Unity in a static list and persists that list with Java serialization to
 * QuestCenter/CallBackQueue.txt under the app's files directory. The constructor adds each new
 * entry to the list, and writeCallBackToQueue then saves it. getListOfCallBacksFromFile restores a
 * saved list. executeListOfCallBacks sends the whole queue to Unity as one "_"-joined string.
 */
package library;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import velvinix.Util;

public class WriteableCallBackInfo implements Serializable {
    public String methodName;
    /**
     * Random UUID set at construction; its text is what removeCallBackFromQueue matches against.
     */
    public UUID identifier;
    public String arguments;

    public static ArrayList<WriteableCallBackInfo> listOfCallBacks;

    public WriteableCallBackInfo(String methodName,String arguments){
        this.methodName = methodName;
        this.arguments = arguments;
        this.identifier = UUID.randomUUID();
        // A missing or empty list is replaced by a new one before the entry is added.
        if (listOfCallBacks == null || listOfCallBacks.size() == 0){
            listOfCallBacks = new ArrayList<>();
        }
        listOfCallBacks.add(this);
    }

    @Override
    public String toString() {
        return this.methodName + ":" + this.arguments + ":" +this.identifier.toString();
    }

    public static void writeCallBackToQueue(String methodName, String args) {
        new WriteableCallBackInfo(methodName,args);
        writeListOfCallBacksToFile();
    }

    public static void executeListOfCallBacks(){
        if (listOfCallBacks != null && listOfCallBacks.size() > 0) {
            UnityPlayer.UnitySendMessage("NativeCallbackHandler", "ParseInfoFromStorageAndExecuteCallBacks",getListOfCallBacks());
        }
    }

    /**
     * Two entries give "a:x:id1_b:y:id2". The final substring drops the trailing "_", which needs
     * at least one entry; executeListOfCallBacks checks for that before calling.
     */
    private static String getListOfCallBacks(){
        String listOfCallBacksString = "";
        for (int i = 0; i <  listOfCallBacks.size(); i++) {
            listOfCallBacksString = listOfCallBacksString + listOfCallBacks.get(i).toString() + "_";
        }
        listOfCallBacksString = listOfCallBacksString.substring(0,listOfCallBacksString.length()-1);
        return listOfCallBacksString;
    }

    /**
     * Overwrites the file with the full current list. Without a context nothing is written, and
     * write errors are ignored.
     */
    public static void writeListOfCallBacksToFile() {
        Context context = Util.getContext();
        if(context != null) {
            File dir = new File(context.getFilesDir(), "QuestCenter");
            if(!dir.exists()) {
                dir.mkdir();
            }
            String path = dir.getPath() + "/" + "CallBackQueue.txt";
            try (FileOutputStream fout = new FileOutputStream(path);
                 ObjectOutputStream oos = new ObjectOutputStream(fout))
            {
                oos.writeObject(listOfCallBacks);
            }
            catch(Exception ignored) { }
        }
    }

    public static void getListOfCallBacksFromFile() {
        Context context = Util.getContext();
        if(context != null) {
            File dir = new File(context.getFilesDir(), "QuestCenter");
            if(!dir.exists()) {
                dir.mkdir();
            }
            String path = dir.getPath() + "/" + "CallBackQueue.txt";
            try (FileInputStream fin = new FileInputStream(path);
                 ObjectInputStream ois = new ObjectInputStream(fin))
            {
                // A missing or unreadable file leaves the in-memory list as it was.
                listOfCallBacks = (ArrayList<WriteableCallBackInfo>) ois.readObject();
            }
            catch(IOException | ClassNotFoundException ignored) {}
        }
    }

    /**
     * Removes only the first matching entry, and only from memory; the file changes on the next
     * writeListOfCallBacksToFile.
     */
    public static void removeCallBackFromQueue(String identifier){
        for (int i = 0; i <  listOfCallBacks.size(); i++) {
            if (listOfCallBacks.get(i).identifier.toString().equals(identifier)){
                listOfCallBacks.remove(i);
                return;
            }
        }
    }
}
