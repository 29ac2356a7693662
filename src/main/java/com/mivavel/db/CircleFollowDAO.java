/*
 * Caches DynamicResp objects in the circle_follow table. Scalar fields are stored as columns, and
 * the image labels, user info, likes and comments are stored as Java-serialized blobs. saveDynamic
 * deletes any row with the same dynamicID before inserting, so each id is kept once, while
 * updateDynamic writes only when that id is already cached. getDynamics rebuilds objects
 * newest-first by moment, either all at once or paged, and delete removes one id. Each public
 * method opens the database through the helper and closes it before returning, and the db field is
 * reassigned on every call.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.ImageLabelReq;
import com.mivavel.beans.SimpleUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子之已关注的
 * Class CircleFollowDAO
 *
 */
public class CircleFollowDAO {
    private JyDatabaseHelper helper;
    /**
     * Handle for the call in progress. Every method reopens it because the previous call closed
     * it.
     */
    private SQLiteDatabase db;
    public CircleFollowDAO(Context context){
        helper = new JyDatabaseHelper(context);
    }
    public void saveDynamic(DynamicResp dr){
        db = helper.getWritableDatabase();
        ByteArrayOutputStream labelos = new ByteArrayOutputStream();
        ByteArrayOutputStream infoos = new ByteArrayOutputStream();
        ByteArrayOutputStream likeos = new ByteArrayOutputStream();
        ByteArrayOutputStream commos = new ByteArrayOutputStream();

        // These stay null for any field not reached when an IOException aborts serialization. Null
        // arrays are inserted as NULL blobs, and reading such a row later leaves all four
        // deserialized fields null.
        byte[] labels = null;
        byte[] info = null;
        byte[] likes = null;
        byte[] comments = null;
        try {
            // Each field gets its own stream pair, so each blob is a standalone serialized object
            // that can be read on its own. The objects must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException caught below.
            ObjectOutputStream oosLabel = new ObjectOutputStream(labelos);
            ObjectOutputStream oosInfo = new ObjectOutputStream(infoos);
            ObjectOutputStream oosLike = new ObjectOutputStream(likeos);
            ObjectOutputStream oosComm = new ObjectOutputStream(commos);
            //imagelabels
            oosLabel.writeObject(dr.getImageLabels());
            // ObjectOutputStream buffers its output, so it must be flushed before toByteArray.
            // Without the flush, the captured bytes could be incomplete.
            oosLabel.flush();
            labels = labelos.toByteArray();
            oosLabel.close();
            labelos.close();
            //simpleuserinfo
            oosInfo.writeObject(dr.getSimpleUserInfo());
            oosInfo.flush();
            info = infoos.toByteArray();
            oosInfo.close();
            infoos.close();
            //likes
            oosLike.writeObject(dr.getLikes());
            oosLike.flush();
            likes = likeos.toByteArray();
            oosLike.close();
            likeos.close();
            //comments
            oosComm.writeObject(dr.getComments());
            oosComm.flush();
            comments = commos.toByteArray();
            oosComm.close();
            commos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int islike;
        // SQLite has no boolean column type, so the flag is stored as 1 or 0, and the readers turn
        // it back into a boolean.
        if(dr.isLikeOrNot()){
            islike = 1;
        }else {
            islike = 0;
        }
        // Removes any cached row with this dynamicID before the insert, so saving the same dynamic
        // twice replaces it instead of adding a duplicate.
        Cursor c = db.rawQuery("select dynamicID from circle_follow ",null);
        while (c.moveToNext()){
            if(c.getLong(c.getColumnIndex("dynamicID")) == dr.getDynamicID()){
                db.execSQL("delete from circle_follow where dynamicID = "+dr.getDynamicID());
            }
        }
        c.close();
        // The fifteen columns and the fifteen values below must stay in the same order. The
        // serialized arrays fill the imageLabels, simpleUserInfo, likes and comments positions.
        String insert = "insert into circle_follow (dynamicID,urlOfImage,urlOfImageThumb,longitude,latitude,provinceID,cityID,moment,imageLabels,countOfComment,countOfLike,likeOrNot,simpleUserInfo,likes,comments)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(insert,new Object[]{dr.getDynamicID(),dr.getUrlOfImage(),dr.getUrlOfImageThumb(),dr.getLongitude(),dr.getLatitude(),
                                        dr.getProvinceID(),dr.getCityID(),dr.getMoment(),labels,dr.getCountOfComment(),dr.getCountOfLike(),
                                        islike,info,likes,comments
        });
        db.close();
    }
    /**
     * 只替换已缓存的同一条动态（如点赞后），没缓存的不插入
     */
    public void updateDynamic(DynamicResp dr){
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select dynamicID from circle_follow where dynamicID = ?", new String[]{String.valueOf(dr.getDynamicID())});
        // moveToNext is true only if at least one row matched. The database is closed here because
        // saveDynamic reopens it itself.
        boolean cached = c.moveToNext();
        c.close();
        db.close();
        if(cached){
            saveDynamic(dr);
        }
    }
    /**
     * Saves each item separately, opening and closing the database per item. A later item with the
     * same dynamicID replaces an earlier one.
     */
    public void saveDynamic(List<DynamicResp> drs){
        for (DynamicResp dr:drs){
            saveDynamic(dr);
        }
    }
    //分页
    public List<DynamicResp> getDynamics(int start,int count){
        // Rows are turned into objects before the cursor and database are closed, so the returned
        // list depends on neither.
        db = helper.getWritableDatabase();
        List<DynamicResp> drs = new ArrayList<DynamicResp>();
        if(db.isOpen()){
            // start is the row offset and count the page size, applied after sorting newest-first
            // by moment. For example, start 20 with count 10 returns the 21st to 30th newest rows.
            // Both are ints, so they enter the SQL as numeric literals.
            Cursor c=db.rawQuery("select * from circle_follow order by moment desc limit "+count+" offset "+start,null);
            while (c.moveToNext()){
                long dynamicID = c.getLong(c.getColumnIndex("dynamicID"));
                String urlOfImage = c.getString(c.getColumnIndex("urlOfImage"));
                String urlOfImageThumb = c.getString(c.getColumnIndex("urlOfImageThumb"));
                double longitude = c.getDouble(c.getColumnIndex("longitude"));
                double latitude = c.getDouble(c.getColumnIndex("latitude"));
                int provinceID = c.getInt(c.getColumnIndex("provinceID"));
                int cityID = c.getInt(c.getColumnIndex("cityID"));
                long moment = c.getLong(c.getColumnIndex("moment"));
                byte[] imageLabels = c.getBlob(c.getColumnIndex("imageLabels"));
                int countOfComment = c.getInt(c.getColumnIndex("countOfComment"));
                int countOfLike = c.getInt(c.getColumnIndex("countOfLike"));
                int likeOrNot = c.getInt(c.getColumnIndex("likeOrNot"));
                byte[] simpleUserInfo = c.getBlob(c.getColumnIndex("simpleUserInfo"));
                byte[] likes = c.getBlob(c.getColumnIndex("likes"));
                byte[] comments = c.getBlob(c.getColumnIndex("comments"));

                boolean isLike;
                // Zero means not liked and any other value means liked. The unpaged getDynamics
                // tests for 1 instead, which agrees because saveDynamic writes only 0 or 1.
                if(likeOrNot == 0){
                    isLike = false;
                }else {
                    isLike = true;
                }
                List<ImageLabelReq> labels = null;
                SimpleUserInfo sui = null;
                List<BasicUserInfo> infos = null;
                List<DynamicCommentResp> dcrs = null;

                // All four input streams are built before any read, so a NULL blob makes the first
                // constructor throw and every field stays null. A failure partway through keeps
                // the fields already read, including a ClassCastException when a blob holds an
                // unexpected type. In every case the exception is printed, and the row is still
                // returned with nulls.
                try {
                    ByteArrayInputStream inLabel = new ByteArrayInputStream(imageLabels);
                    ByteArrayInputStream inInfo = new ByteArrayInputStream(simpleUserInfo);
                    ByteArrayInputStream inLike = new ByteArrayInputStream(likes);
                    ByteArrayInputStream inComment = new ByteArrayInputStream(comments);
                    ObjectInputStream oisLabel = new ObjectInputStream(inLabel);
                    ObjectInputStream oisInfo = new ObjectInputStream(inInfo);
                    ObjectInputStream oisLike = new ObjectInputStream(inLike);
                    ObjectInputStream oisComment = new ObjectInputStream(inComment);

                    labels = (List<ImageLabelReq>)oisLabel.readObject();
                    oisLabel.close();
                    inLabel.close();

                    sui = (SimpleUserInfo)oisInfo.readObject();
                    oisInfo.close();
                    inInfo.close();

                    infos = (List<BasicUserInfo>)oisLike.readObject();
                    oisLike.close();
                    inLike.close();

                    dcrs = (List<DynamicCommentResp>)oisComment.readObject();
                    oisComment.close();
                    inComment.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The counts, like flag, ids and coordinates come straight from columns, so they
                // survive even when blob decoding fails.
                DynamicResp dr = new DynamicResp();
                dr.setCityID(cityID);
                dr.setComments(dcrs);
                dr.setCountOfComment(countOfComment);
                dr.setCountOfLike(countOfLike);
                dr.setDynamicID(dynamicID);
                dr.setImageLabels(labels);
                dr.setLatitude(latitude);
                dr.setLongitude(longitude);
                dr.setLikeOrNot(isLike);
                dr.setLikes(infos);
                dr.setMoment(moment);
                dr.setProvinceID(provinceID);
                dr.setSimpleUserInfo(sui);
                dr.setUrlOfImage(urlOfImage);
                dr.setUrlOfImageThumb(urlOfImageThumb);

                drs.add(dr);
            }
            c.close();
            db.close();
        }

        return drs;
    }
    /**
     * Uses the same row mapping as the paged version but with no LIMIT, returning every cached
     * dynamic newest-first. A column change must be made in both methods.
     */
    public List<DynamicResp> getDynamics(){
        db = helper.getWritableDatabase();
        List<DynamicResp> drs = new ArrayList<DynamicResp>();
        if(db.isOpen()){
            Cursor c=db.rawQuery("select * from circle_follow order by moment desc",null);
            while (c.moveToNext()){
                long dynamicID = c.getLong(c.getColumnIndex("dynamicID"));
                String urlOfImage = c.getString(c.getColumnIndex("urlOfImage"));
                String urlOfImageThumb = c.getString(c.getColumnIndex("urlOfImageThumb"));
                double longitude = c.getDouble(c.getColumnIndex("longitude"));
                double latitude = c.getDouble(c.getColumnIndex("latitude"));
                int provinceID = c.getInt(c.getColumnIndex("provinceID"));
                int cityID = c.getInt(c.getColumnIndex("cityID"));
                long moment = c.getLong(c.getColumnIndex("moment"));
                byte[] imageLabels = c.getBlob(c.getColumnIndex("imageLabels"));
                int countOfComment = c.getInt(c.getColumnIndex("countOfComment"));
                int countOfLike = c.getInt(c.getColumnIndex("countOfLike"));
                int likeOrNot = c.getInt(c.getColumnIndex("likeOrNot"));
                byte[] simpleUserInfo = c.getBlob(c.getColumnIndex("simpleUserInfo"));
                byte[] likes = c.getBlob(c.getColumnIndex("likes"));
                byte[] comments = c.getBlob(c.getColumnIndex("comments"));

                boolean isLike;
                if(likeOrNot == 1){
                    isLike = true;
                }else {
                    isLike = false;
                }
                List<ImageLabelReq> labels = null;
                SimpleUserInfo sui = null;
                List<BasicUserInfo> infos = null;
                List<DynamicCommentResp> dcrs = null;

                try {
                    ByteArrayInputStream inLabel = new ByteArrayInputStream(imageLabels);
                    ByteArrayInputStream inInfo = new ByteArrayInputStream(simpleUserInfo);
                    ByteArrayInputStream inLike = new ByteArrayInputStream(likes);
                    ByteArrayInputStream inComment = new ByteArrayInputStream(comments);
                    ObjectInputStream oisLabel = new ObjectInputStream(inLabel);
                    ObjectInputStream oisInfo = new ObjectInputStream(inInfo);
                    ObjectInputStream oisLike = new ObjectInputStream(inLike);
                    ObjectInputStream oisComment = new ObjectInputStream(inComment);

                    labels = (List<ImageLabelReq>)oisLabel.readObject();
                    oisLabel.close();
                    inLabel.close();

                    sui = (SimpleUserInfo)oisInfo.readObject();
                    oisInfo.close();
                    inInfo.close();

                    infos = (List<BasicUserInfo>)oisLike.readObject();
                    oisLike.close();
                    inLike.close();

                    dcrs = (List<DynamicCommentResp>)oisComment.readObject();
                    oisComment.close();
                    inComment.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                DynamicResp dr = new DynamicResp();
                dr.setCityID(cityID);
                dr.setComments(dcrs);
                dr.setCountOfComment(countOfComment);
                dr.setCountOfLike(countOfLike);
                dr.setDynamicID(dynamicID);
                dr.setImageLabels(labels);
                dr.setLatitude(latitude);
                dr.setLongitude(longitude);
                dr.setLikeOrNot(isLike);
                dr.setLikes(infos);
                dr.setMoment(moment);
                dr.setProvinceID(provinceID);
                dr.setSimpleUserInfo(sui);
                dr.setUrlOfImage(urlOfImage);
                dr.setUrlOfImageThumb(urlOfImageThumb);

                drs.add(dr);
            }
            c.close();
            db.close();
        }
        return drs;
    }
    /**
     * Scans every cached id and issues a delete for each match, printing a message each time. An
     * id that is not cached leaves the table unchanged.
     */
    public void delete(long dynamicID){
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select dynamicID from circle_follow ",null);
        while (c.moveToNext()){
            if(c.getLong(c.getColumnIndex("dynamicID")) == dynamicID){
                db.execSQL("delete from circle_follow where dynamicID = "+dynamicID);
                System.out.println("delete follow success");
            }
        }
        c.close();
        db.close();
    }
}
