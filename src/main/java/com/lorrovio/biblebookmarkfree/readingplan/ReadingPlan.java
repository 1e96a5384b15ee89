/*
 * Holds a Bible reading plan as a date-ordered map from each day to the set of references to read
 * that day, and moves it between three forms: a saved plan file, a bundled plan stream cut into
 * daily portions, and a merged copy of another plan. The plan file has a header line of id, action
 * type and link, then one line per day with an eight-digit yyyyMMdd date followed by
 * comma-separated references. parseHeader and parseLines read that layout, and save writes it back
 * through an atomic file. Reading progress lives in the starred state of each reference, which
 * isDateComplete, firstUnfinishedDate and mergeFrom consult, while the header's action type
 * decides what launchAction opens.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.AtomicFile;

import com.lorrovio.biblebookmarkfree.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ReadingPlan {
    private String planId;
    public String title = "Unknown";
    /**
     * Sorted by date, so iteration in save, toString, equals and firstUnfinishedDate runs from the
     * earliest day and lastEntry gives the final day; a day mapped to an empty set is a rest day
     * that still gets its own line in the file.
     */
    private TreeMap<Date,TreeSet<BibleReference>> schedule = new TreeMap<Date, TreeSet<BibleReference>>();
    public enum ActionType {NIL, PACKAGE, URL};
    protected ActionType actionType = ActionType.NIL;
    protected String link = null;
    /**
     * Shared by parseLines and save so dates round-trip in the same eight-digit form;
     * SimpleDateFormat instances are not thread-safe, so parsing and saving on one plan must not
     * run concurrently.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private String fileName;
    /**
     * Day numbers in getDayOfWeek's 0 (Sunday) to 6 (Saturday) range on which readings may be
     * placed; only the stream constructor sets this, and fillSchedule reads it.
     */
    private Set<Integer> activeDays;
    /**
     * Set from the stream constructor's argument before fillSchedule runs, and reset by mergeFrom
     * to the earliest merged date.
     */
    private Date startDate;

    /**
     * Calendar arithmetic in the default time zone, so month and year ends roll over: the last day
     * of a month plus 1 gives the first of the next.
     */
    public static Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }


    /**
     * Create an empty plan whose file name and plan id are a default, time based file name
     */
    public ReadingPlan() {
        // The millisecond timestamp name differs for plans created in different milliseconds, so
        // they do not share a file.
        fileName = planId = defaultFileName();
    }

    public ReadingPlan(File basePath, String newFileName) throws IOException {
        schedule.clear();
        fileName = newFileName;
        File filePath = new File(basePath, newFileName);
        InputStream fis = null;
        try {
            ArrayList<String> fileLines = new ArrayList<String>();
            fis = new AtomicFile(filePath).openRead();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                fileLines.add(line);
            reader.close();
            // Parsing starts only after the whole file has been read and the reader closed, so a
            // malformed line surfaces with the stream already released.
            parseHeader(fileLines.get(0));
            parseLines(fileLines);
        }catch(Exception e){
            // Only the failure path closes here, since the reader close above already released the
            // stream on success; the original exception is then rethrown to the caller.
            if (fis != null) fis.close();
            throw e;
        }
    }

    /**
     * Current time to the millisecond plus .txt, so a plan created at 14:05:09.123 ends in
     * 140509123.txt after the date digits.
     */
    private String defaultFileName(){
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        return dateFormat.format(date) + ".txt";
    }

    /**
     * Builds the schedule from a bundled stream whose first line is a header and whose other lines
     * each hold one reading unit; a non-null filePrefixList keeps only lines whose first three
     * characters are in it. The units are then rotated to begin at index startDayOfWeek, wrapping
     * to the front, and grouped plansCount per day before fillSchedule assigns dates.
     */
    private void readPlanStream(InputStream is, int startDayOfWeek,
                                int plansCount, ArrayList<String> filePrefixList)
            throws IOException {
        ArrayList<String> refs = new ArrayList<String>();
        if (filePrefixList == null){
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            parseHeader(fileReader.readLine());
            while ((line = fileReader.readLine()) != null)
                refs.add(line);
            fileReader.close();
        }else{
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            parseHeader(fileReader.readLine());
            // keep only the lines whose three-character book prefix was selected
            while ((line = fileReader.readLine()) != null)
                if (filePrefixList.contains(line.substring(0, 3)))
                    refs.add(line);
            fileReader.close();
        }

        ArrayList<String> planString = new ArrayList<String>();
        int count = 0;
        // An offset past the last unit falls back to the start, so with 5 units an offset of 5 or
        // more becomes 0 and nothing is skipped.
        if (startDayOfWeek > refs.size() - 1){
            startDayOfWeek = 0;
        }
        String planStr = "";
        // Trace with units A to E, startDayOfWeek 2 and plansCount 2: this loop emits "C,D" and
        // carries "E,", the wrap loop adds A to emit "E,A" and carries "B,", and the final step
        // keeps "B", giving days C+D, E+A, B.
        for (int i = startDayOfWeek; i < refs.size(); i++) {
            count++;
            planStr += refs.get(i) + ",";
            if (count % plansCount == 0) {
                planStr = stripTrailingComma(planStr);
                planString.add(planStr);
                planStr = "";
                count = 0;
            }
        }
        // count carries over from the first loop, so one day's group can span the end of the list
        // and its start.
        for (int i = 0; i < startDayOfWeek; i++) {
            count++;
            planStr += refs.get(i) + ",";
            if (count % plansCount == 0) {
                planStr = stripTrailingComma(planStr);
                planString.add(planStr);
                planStr = "";
                count = 0;
            }
        }
        // A last group shorter than plansCount becomes its own day; an empty remainder adds
        // nothing.
        planStr = stripTrailingComma(planStr);
        if (! planStr.equals("")){
            planString.add(planStr);
        }

        fillSchedule(planString);
    }

    /**
     * Gives each daily group the next date from startDate, first stepping over days whose weekday
     * is not in activeDays and storing an empty set for each so it appears as a rest day. With
     * groups G1 and G2, a Friday start and activeDays 1 to 5, Friday gets G1, Saturday and Sunday
     * get empty sets and Monday gets G2.
     */
    private void fillSchedule(ArrayList<String> dailyPlan) {
        schedule.clear();
        Date thisDate = startDate;
        Iterator<String> itr = dailyPlan.iterator();
        while (itr.hasNext()) {
            String planData = itr.next();
            TreeSet<BibleReference> refs = new TreeSet<BibleReference>();
            for (String dataString:planData.split(",")){
                // Items that the TreeSet orders as equal collapse into a single entry.
                refs.add(new BibleReference(dataString));
            }
            int dayOfWeek = getDayOfWeek(thisDate);
            while(! activeDays.contains(dayOfWeek)){
                schedule.put(thisDate, new TreeSet<BibleReference>());
                thisDate = addDays(thisDate, 1);
                dayOfWeek = getDayOfWeek(thisDate);
            }
            schedule.put(thisDate, refs);
            thisDate = addDays(thisDate, 1);
        }
    }

    /**
     * Removes at most one trailing comma, so "A,B," becomes "A,B"; an empty string comes back
     * unchanged.
     */
    private String stripTrailingComma(String str) {
        if (str.length() > 0 && str.charAt(str.length()-1)==',') {
            str = str.substring(0, str.length()-1);
        }
        return str;
    }

    public ReadingPlan(InputStream inputStream, int startDayOfWeek, Date startDate,
                       int plansCount, Set<Integer> activeDays,
                       ArrayList<String> filePrefixList) throws IOException {
        fileName = defaultFileName();
        // startDate and activeDays must be assigned before readPlanStream, because fillSchedule
        // reads both.
        this.startDate = startDate;
        this.activeDays = activeDays;
        readPlanStream(inputStream, startDayOfWeek, plansCount, filePrefixList);
    }

    public ReadingPlan(ArrayList<String> fileLines, String planId) {
        // parseHeader sets planId from the header first, so the file name below is built from the
        // header's id; only afterwards does the argument replace planId.
        parseHeader(fileLines.get(0));
        this.fileName = this.planId + ".txt";
        this.planId = planId;
        this.schedule.clear();
        parseLines(fileLines);
    }

    /**
     * Maps a plan's string resource id to its bundled file name; FullBible and Plan01 share the
     * whole-Bible file, and any other id gives null.
     */
    public static String getPlanFileName(int nameId) {
        switch (nameId) {
            case R.string.FullBible:
            case R.string.DailyReading_Plan01:
                return "Plan01_AllBook.txt";
            case R.string.DailyReading_Plan02:
                return "Plan02_OldTestament.txt";
            case R.string.DailyReading_Plan03:
                return "Plan03_NewTestament.txt";
            case R.string.DailyReading_Plan04:
                return "Plan04_Chronological.txt";
            case R.string.DailyReading_Plan05:
                return "Plan05_Pentateuch.txt";
            case R.string.DailyReading_Plan06:
                return "Plan06_HistoricalBooks.txt";
            case R.string.DailyReading_Plan07:
                return "Plan07_WisdomPoetry.txt";
            case R.string.DailyReading_Plan08:
                return "Plan08_MajorProphets.txt";
            case R.string.DailyReading_Plan09:
                return "Plan09_MinorProphets.txt";
            case R.string.DailyReading_Plan10:
                return "Plan10_Gospels.txt";
            case R.string.DailyReading_Plan11:
                return "Plan11_EpistlesofPaul.txt";
            case R.string.DailyReading_Plan12:
                return "Plan12_GeneralEpistles.txt";
            case R.string.DailyReading_Plan13:
                return "Plan13_MCheyne_Family.txt";
            case R.string.DailyReading_Plan14:
                return "Plan14_MCheyne_Secret.txt";
            default:
                return null;
        }
    }

    // parse the first line in the reading plan file
    public void parseHeader(String headerLine) {
        // Header layout is id[,action[,link]], so "p1,url,x" sets id p1, action URL and link x;
        // the action is upper-cased before comparing with the enum names, and any other text gives
        // NIL. split drops trailing empty fields, so a header saved as "p1,," yields only the id
        // and leaves the current action and link unchanged.
        String[] parts = headerLine.split(",");
        planId = parts[0];
        if (parts.length > 1) {
            String actionTypeStr = parts[1].toUpperCase();
            if (actionTypeStr.equals(ActionType.PACKAGE.toString()))
                setActionType(ActionType.PACKAGE);
            else if (actionTypeStr.equals(ActionType.URL.toString()))
                setActionType(ActionType.URL);
            else
                setActionType(ActionType.NIL);
        }
        if (parts.length > 2) {
            setLink(parts[2]);
        }
    }

    public void parseLines(ArrayList<String> fileLines) {
        String line = "";
        try {
            // Index 0 is the header and is skipped; each later line is eight date digits followed
            // by optional comma-separated references.
            for (int i = 1; i < fileLines.size(); i++) {
                line = fileLines.get(i);
                String dateStr = line.substring(0, 8);
                // trim removes the space that save writes between the date and the references.
                String readingStr = line.substring(8, line.length()).trim();
                Date date = dateFormat.parse(dateStr);
                TreeSet<BibleReference> refs = new TreeSet<BibleReference>();
                // The day goes into the schedule before its references are parsed, so a date-only
                // line becomes an empty rest day.
                schedule.put(date, refs);
                if (! readingStr.equals("")) {
                    for (String refStr : readingStr.split(",")) {
                        refs.add(new BibleReference(refStr));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a short line, bad date or bad reference, is rethrown as a
            // checked Exception naming the offending line, and days parsed before it stay in the
            // schedule.
            throw sneakyThrow(new Exception("Error parsing line: " + line));
        }
    }

    // throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    // merge a schedule from a different reading plan into this one
    public void mergeFrom(ReadingPlan sourceReadingPlan) {
        Map<Date, TreeSet<BibleReference>> sourceSchedule = sourceReadingPlan.getSchedule();
        for (Map.Entry<Date, TreeSet<BibleReference>> entry: sourceSchedule.entrySet()) {
            Date date = entry.getKey();
            TreeSet<BibleReference> references = entry.getValue();
            TreeSet<BibleReference> ownData = this.schedule.get(date);
            if (ownData == null) {
                this.schedule.put(date, new TreeSet<BibleReference>(references));
            } else {
                ownData.addAll(references);
                // build a set of references that have already been read
                TreeSet<BibleReference> refsToStar = new TreeSet<BibleReference>();
                for (BibleReference ref:references) {
                    if (ref.isStarred()) {
                        refsToStar.add(ref);
                    }
                }
                // star all refs from the set that have been read
                for (BibleReference ref:ownData) {
                    if (refsToStar.contains(ref)) {
                        ref.star();
                    }
                }
            }
        }

        // startDate becomes the earliest merged date, or the current time when the schedule is
        // still empty.
        if (schedule.size() > 0) {
            startDate = schedule.keySet().iterator().next();
        } else {
            startDate = new Date();
        }
    }

    public void launchAction(Context context, String languageCode, Date date) {
        // PACKAGE starts the app named by the link, URL opens the link, and NIL does nothing.
        switch (getActionType()) {
            case PACKAGE:
                launchPackage(context, getLink());
                break;
            case URL:
                openUrl(context, getLink());
                break;
            default:
        }
    }

    @Override
    public String toString() {
        // One line per day with the date, short weekday name and the set's own toString.
        String str = "";
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd EEE");
        String endl = System.getProperty("line.separator");
        str += "Daily Schedule: " + endl;
        for (Map.Entry<Date, TreeSet<BibleReference>> de:schedule.entrySet()) {
            Date currentDate = de.getKey();
            TreeSet<BibleReference> refs = de.getValue();
            str += sdf.format(currentDate) + ":" + refs.toString() + endl;
        }
        str += endl;
        return str;
    }

    /**
     * Shifts Calendar's 1 (Sunday) to 7 (Saturday) down to 0 to 6, the numbering activeDays uses.
     */
    public int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Walks dates in order and stops at the first incomplete one; when all are complete, result is
     * left at the last date, and an empty schedule gives the current time. Rest days count as
     * complete, so they are passed over.
     */
    public Date firstUnfinishedDate() {
        Date result;
        if(schedule.size() == 0) {
            result = new Date(); // default to today
        } else {
            // default to last entry if all finished
            result = new Date();
            for (Date date:schedule.keySet()) {
                result = date;
                if (! isDateComplete(date))
                    break; // found first unfinished date
            }
        }
        return result;
    }

    protected int getLabelResId() {
        return R.drawable.plan_default_label;
    }

    public void clearSchedule() {
        schedule.clear();
    }

    /**
     * Returns false when the file is absent, the delete fails or an exception is thrown.
     */
    public boolean deleteFile(File basePath) {
        try {
            return new File(basePath, fileName).delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A day counts as complete when every one of its references is starred; the date passed in
     * must be a key of the schedule.
     */
    public boolean isDateComplete(Date date) {
        TreeSet<BibleReference> refs = schedule.get(date);
        if(refs.isEmpty()) return true;  // no reading scheduled for this day (unfinished days have unchecked refs)
        for(BibleReference r:refs) {
            if(!r.isStarred()) return false;
        }
        return true;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setPlanId(String planId) {
        this.planId = planId;
    }
    public String getFileName() {
        return fileName;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Returns the live map, not a copy, so mergeFrom and equals read another plan's days directly
     * and a caller's changes alter this plan.
     */
    public Map<Date, TreeSet<BibleReference>> getSchedule() {
        return schedule;
    }
    public String getTitle() {
        return title;
    }
    public String getPlanId() {
        return planId;
    }
    public ActionType getActionType() {
        return actionType;
    }
    public String getLink() {
        return link;
    }

    public Date getLastDate(){
        // lastEntry is null on an empty schedule, so this needs at least one day.
        Map.Entry<Date, TreeSet<BibleReference>> lastPosition = schedule.lastEntry();
        return lastPosition.getKey();
    }

    @Override
    public boolean equals(Object o) {

        // Plans are equal when their schedules hold the same dates with equal reference sets,
        // checked in both directions; id, title, action and link play no part.
        if (o instanceof ReadingPlan) {
            ReadingPlan other = (ReadingPlan) o;
            Map<Date, TreeSet<BibleReference>> mine = getSchedule();
            Map<Date, TreeSet<BibleReference>> yours = other.getSchedule();
            for (Map.Entry<Date, TreeSet<BibleReference>> entry:mine.entrySet()) {
                Date date = entry.getKey();
                if (yours.containsKey(date) == false) return false;
                TreeSet<BibleReference> myRefs = entry.getValue();
                TreeSet<BibleReference> yourRefs = yours.get(date);
                if (myRefs.equals(yourRefs) == false) return false;
            }
            mine = other.getSchedule();
            yours = getSchedule();
            for (Map.Entry<Date, TreeSet<BibleReference>> entry:mine.entrySet()) {
                Date date = entry.getKey();
                if (yours.containsKey(date) == false) return false;
                TreeSet<BibleReference> myRefs = entry.getValue();
                TreeSet<BibleReference> yourRefs = yours.get(date);
                if (myRefs.equals(yourRefs) == false) return false;
            }
            return true;
        } else {
            return false;
        }
    }

    protected void launchPackage(Context context, String pkgName) {
        try {
            // Any exception from starting the installed app falls back to the store details page,
            // first through the market: scheme and, if no activity handles that, through the web
            // address.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
            } catch (ActivityNotFoundException anfe2) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
            }
        }
    }

    protected void openUrl(Context context, String url) {
        try {
            // If no activity can view the URL, the request is dropped without any message.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe2) {
        }
    }

    /**
     * Writes the header as id, action name (blank for NIL) and link, so a NIL plan with no link
     * writes its id and two commas, then one line per day of date, a space and the comma-joined
     * references. AtomicFile keeps the previous file unless finishWrite commits; failWrite
     * discards the partial write and the method returns false.
     */
    public boolean save(File basePath) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(this.planId).append(",");

        if (this.actionType == ActionType.NIL)
            buffer.append(",");
        else
            buffer.append(this.actionType.toString()).append(",");
        buffer.append((this.link == null) ? "" : this.link);
        buffer.append(System.getProperty("line.separator"));
        for (Map.Entry<Date, TreeSet<BibleReference>> entry : this.schedule
                .entrySet()) {
            buffer.append(dateFormat.format(entry.getKey())).append(" ");
            TreeSet<BibleReference> entryRefs = entry.getValue();
            for (BibleReference ref : entryRefs)
                buffer.append(ref.toString()).append(",");
            // Drops the comma after the last reference; an empty day keeps only the space after
            // its date, which parseLines trims.
            if (buffer.charAt(buffer.length() - 1) == ',')
                buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(System.getProperty("line.separator"));
        }
        String strToWrite = buffer.toString();
        File realFile = new File(basePath, fileName);
        AtomicFile atomicFile =
                new AtomicFile(realFile);

        FileOutputStream fos = null;
        try {
            fos = atomicFile.startWrite();
            BufferedWriter bufOut = new BufferedWriter(
                    new OutputStreamWriter(fos, "UTF-8"));
            bufOut.write(strToWrite);
            bufOut.flush();
            atomicFile.finishWrite(fos);
            return true; // Success
        } catch (Exception e) {
            atomicFile.failWrite(fos);
            return false; // Failed
        }
    }
}
