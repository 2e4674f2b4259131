/*
 * Holds plain data. NewCheck carries one reply of the new-content check, with its Status nested
 * inside. ZIDInfo and its ActionItems are Serializable so they can travel as intent extras.
 */
package cn.ralrotra.client716722.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Model {
	public static class Status {
		public boolean Status;
	}

	public static class NewCheck {
		public Status Status = new Status();
		/**
		 * These defaults stay in place when a reply's Status is false.
		 */
		public String NewLastID = "0";
		public int NewCount;
		public String NewContent = "";
		public int ZhuiType;
		public int ZhuiID;
	}

	public static class Tuisong {
		public int SCID;
		public int SoftID;
		public long NewLastID;
		public String NewContent;
		public int ZhuiType;
		public int ZhuiID;
	}

	public static class ZIDInfo implements Serializable {
		public String ZName = "";
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
	}

	public static class ActionItem implements Serializable {
		public int ActionID;
		public String ActionName = "";
		public String IMG = "";
		public boolean DefaultAction;
	}
}
