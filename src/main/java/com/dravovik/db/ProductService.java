/*
 * Keeps the app's local SQLite data in five tables, reached through a ProducDbHelper that the
 * constructor creates. T_PRODUCT holds shopping-cart rows, T_CARD holds card numbers, T_MESSAGE
 * holds centre messages, and T_QUESTION and T_MSG hold question threads and their reply messages.
 * Each public method opens a database from the shared helper and usually runs a look-up first,
 * which decides whether a row is inserted, updated or skipped. Rows are then mapped between the
 * tables and the bean classes or JSON. Message and question rows carry a USERID column, so those
 * methods take the user id on every call, while cart and card rows are shared by all users.
 */
package com.dravovik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dravovik.bean.MessageCentre;
import com.dravovik.bean.MessageCentre.MessageChild;
import com.dravovik.bean.Products;
import com.dravovik.bean.Products.ProductChild;
import com.dravovik.bean.QuestionList;
import com.dravovik.bean.QuestionList.MSG;
import com.dravovik.bean.QuestionList.Question;
import com.dravovik.data.DetailsData;
import com.dravovik.utils.HttpUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductService
{
    /**
     * Set once per instance in the constructor; every method gets its readable or writable
     * database from this helper.
     */
    private ProducDbHelper helper;
    /**
     * Read only by getAllProductsToNet, which passes it to HttpUrl.getUserId; addOrReduceOne uses
     * its own context argument instead.
     */
    private Context context;
    // 非法操作, 不可以调用.

    private ProductService()
    {

    }

    /**
     * Formats the INSERTTIME value written by insertCentreMessage as a two-digit year, month and
     * day separated by slashes, taken from the device clock when the row is saved.
     */
    private SimpleDateFormat sdf;

    /**
     * For a new instance the helper field always starts null, so this branch always runs and sets
     * both helper and context; each ProductService therefore builds its own ProducDbHelper.
     */
    public ProductService(Context context)
    {
        // 第一次生成帮助类.
        if (helper == null)
        {
            helper = new ProducDbHelper(context);
            this.context = context;
        }
        sdf = new SimpleDateFormat("yy/MM/dd");
    }

    /**
     * 加入到购物车.
     * 
     * @param productChild
     * @return
     */
    public int addToShopingCar(DetailsData.HttpResultDetails productChild, int quantity)
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Looks for an existing cart row for this product id, and its presence picks between
        // merging quantities and inserting a new row, so each product stays at one row when added
        // through this method.
        String check = "SELECT * FROM T_PRODUCT WHERE PRODUCTID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(productChild.getProductId())});
        // 增加数据.
        int l;
        if (cursor.moveToFirst())
        {

            // The new quantity is the stored one plus the requested one, e.g. 2 in the cart plus 3
            // added stores 5; this path does not compare the sum with MAXQUANTITY, only
            // addOrReduceOne does.
            int n = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
            n = n + quantity;
            ContentValues cv = new ContentValues();
            cv.put("QUANTITY", n);
            // update returns the number of rows changed, so in this branch l is a row count
            // (normally 1), whereas the insert branch returns the new row id.
            l = db.update("T_PRODUCT", cv, "PRODUCTID = ? ", new String[]{productChild.getProductId()});
            // 关闭.
            cursor.close();
            db.close();
        } else
        {
            ContentValues cv = new ContentValues();
            cv.put("PRODUCTID", productChild.getProductId());
            cv.put("QUANTITY", quantity);
            cv.put("PRODUCTNO", productChild.getProductNo());
            cv.put("NAME", productChild.getProductName());
            cv.put("PICTURE", productChild.getPicture());
            cv.put("UNITPRICE", productChild.getUnitPrice());
            cv.put("BASEUNITPRICE", productChild.getBasePrice());
            cv.put("SPECNAME1", productChild.getSpecName1());
            cv.put("SPECNAME2", productChild.getSpecName2());
            cv.put("SPECVALUE1", productChild.getSpecValue1());
            cv.put("SPECVALUE2", productChild.getSpecValue2());
            // MAXQUANTITY keeps the detail's quantity; addOrReduceOne rejects increments that
            // would exceed it, and getAllProducts hands it back as canBuyQuantity.
            cv.put("MAXQUANTITY", productChild.getQuantity());
            // insert returns the new row id as a long, cast to int here; -1 means the insert
            // failed. The second argument names the column SQLite may set to NULL when the values
            // are empty.
            l = (int)db.insert("T_PRODUCT", "PRODUCTID", cv);
            db.close();
        }
        return l;
    }

    /**
     * 获取某一规格商品的数量.
     * 
     * @param p
     * @return
     */
    public int getOneProductNum(DetailsData.HttpResultDetails p)
    {
        // Stays 0 when the product has no cart row, so callers cannot tell "not in cart" from a
        // stored quantity of 0.
        int num = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_PRODUCT WHERE PRODUCTID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(p.getProductId())});
        if (cursor.moveToFirst())
        {
            // Takes QUANTITY from the first matching row only.
            num = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
        }
        return num;
    }

    // 删除一样商品.
    public int deleteProduct(String productId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns how many cart rows were removed; 0 when the id is not in the cart.
        int delete = db.delete("T_PRODUCT", "PRODUCTID = ? ", new String[]{productId});
        db.close();
        return delete;
    }

    /**
     * 某个产品增加某个数量.
     *
     * @param addOrRe
     * @param quantity
     */
    public int addOrReduceOne(Context cxt, String productId, String addOrRe, int quantity)
    {
        // -1 is returned when the product has no cart row, when an increment would pass
        // MAXQUANTITY, or when a decrement would drop below 1; in all three cases nothing is
        // written.
        int l = -1;
        // 获取数据库.
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_PRODUCT WHERE PRODUCTID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(productId)});
        // 增加数据.
        if (cursor.moveToFirst())
        {
            int num = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
            int maxnum = cursor.getInt(cursor.getColumnIndex("MAXQUANTITY"));
            // Example: QUANTITY 4, MAXQUANTITY 5, "inc" by 2 gives 6, which is above 5, so the
            // toast "库存不足" is shown on cxt and -1 is returned with the row unchanged.
            if ("inc".equals(addOrRe))
            {
                num = num + quantity;
                if (num > maxnum)
                {
                    Toast.makeText(cxt, "库存不足", Toast.LENGTH_SHORT).show();
                    return l;
                }
            } else if ("reduce".equals(addOrRe))
            {
                // Example: QUANTITY 1 reduced by 1 gives 0, which is below 1, so -1 is returned;
                // this method never takes a product below 1, and removing it is left to
                // deleteProduct.
                num = num - quantity;
                if (num < 1)
                {
                    return l;
                }
            }
            // For any addOrRe other than "inc" or "reduce", num keeps the stored value and the
            // update rewrites the same quantity.
            ContentValues cv = new ContentValues();
            cv.put("QUANTITY", num);
            // On success l becomes the number of rows updated rather than a quantity.
            l = db.update("T_PRODUCT", cv, "PRODUCTID = ? ", new String[]{productId});
        }
        return l;
    }

    /**
     * 返回得到所有商品的数量.
     *
     * @return
     */
    public int getAllProductNum()
    {
        // Sums QUANTITY over every cart row, so rows holding 2 and 3 give 5; an empty cart gives
        // 0. This is the number of items, not the number of distinct products.
        int all = 0;
        // 获取数据库.
        SQLiteDatabase db = helper.getReadableDatabase();
        String check = "SELECT * FROM T_PRODUCT";
        Cursor cursor = db.rawQuery(check, null);
        while (cursor.moveToNext())
        {
            int num = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
            all = all + num;
        }
        return all;
    }

    /**
     * 返回得到所有商品.
     * 
     * @return
     */
    public List<ProductChild> getAllProducts()
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getReadableDatabase();
        String check = "SELECT * FROM T_PRODUCT";
        Cursor cursor = db.rawQuery(check, null);
        List<Products.ProductChild> list = new ArrayList<>();
        // The rows are read inside a transaction; if any exception occurs while mapping, it is
        // printed and the rows gathered so far are returned, and the finally block always ends the
        // transaction and closes the cursor and database.
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                // ProductChild is an inner class, so an enclosing Products instance is created for
                // each row; requireNonNull on a freshly constructed object cannot fail.
                ProductChild p = Objects.requireNonNull(new Products()).new ProductChild();
                String pid = cursor.getString(cursor.getColumnIndex("PRODUCTID"));
                int quan = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
                int canquan = cursor.getInt(cursor.getColumnIndex("MAXQUANTITY"));
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                String no = cursor.getString(cursor.getColumnIndex("PRODUCTNO"));
                String pic = cursor.getString(cursor.getColumnIndex("PICTURE"));
                // Both prices are read as strings, while QUANTITY and MAXQUANTITY are read as
                // ints.
                String unit = cursor.getString(cursor.getColumnIndex("UNITPRICE"));
                String base = cursor.getString(cursor.getColumnIndex("BASEUNITPRICE"));
                String sp1 = cursor.getString(cursor.getColumnIndex("SPECNAME1"));
                String sp2 = cursor.getString(cursor.getColumnIndex("SPECNAME2"));
                String sp3 = cursor.getString(cursor.getColumnIndex("SPECVALUE1"));
                String sp4 = cursor.getString(cursor.getColumnIndex("SPECVALUE2"));
                // 赋值
                p.productId = pid;
                p.productNo = no;
                p.quantity = quan;
                p.productname = name;
                p.picture = pic;
                p.unitprice = unit;
                p.basePrice = base;
                p.specName1 = sp1;
                p.specName2 = sp2;
                p.specValue1 = sp3;
                p.specValue2 = sp4;
                // canBuyQuantity comes from MAXQUANTITY, the limit addOrReduceOne enforces.
                p.canBuyQuantity = canquan;
                list.add(p);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * 返回得到所有商品, 返回json.
     *
     * @return
     */
    public JSONObject getAllProductsToNet(String userId)
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getReadableDatabase();
        String check = "SELECT * FROM T_PRODUCT";
        Cursor cursor = db.rawQuery(check, null);
        db.beginTransaction();
        // Builds {"userId": ..., "datas": [{"productId", "customerId", "quantity"}, ...]} with one
        // array entry per cart row; an empty cart gives an empty "datas" array.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try
        {
            jsonObject.put("userId", userId);
            // The array is attached before the loop fills it; the object keeps this array, so
            // entries added later still appear in the result.
            jsonObject.put("datas", jsonArray);
            while (cursor.moveToNext())
            {
                JSONObject json = new JSONObject();
                String pid = cursor.getString(cursor.getColumnIndex("PRODUCTID"));
                int quan = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
                json.put("productId", pid);
                // customerId comes from HttpUrl.getUserId(context) and not from the userId
                // argument, which only fills the top-level "userId" field.
                json.put("customerId", HttpUrl.getUserId(context));
                json.put("quantity", quan);
                jsonArray.put(json);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            // On any exception the object is returned with whatever entries were added before the
            // failure.
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return jsonObject;
    }

    /**
     * 清空数据库.
     */
    public void clearDb()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every cart row; the card, message and question tables are untouched.
        String delete = "DELETE FROM T_PRODUCT";
        db.execSQL(delete);
        db.close();
    }

    /**
     * 插入一个会员卡.
     * 
     * @param cardNo
     * @return
     */
    public int insertCard(String cardNo)
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_CARD WHERE CARDNO = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(cardNo)});
        // 增加数据.
        int l;
        // An existing card number makes the method return -1 without writing; that is the same
        // value a failed insert returns.
        if (cursor.moveToFirst())
        {
            l = -1;
        } else
        {
            ContentValues cv = new ContentValues();
            cv.put("CARDNO", cardNo);
            // On success returns the new row id.
            l = (int)db.insert("T_CARD", "CARDNO", cv);
            db.close();
        }
        return l;
    }

    /**
     * 删除一个.
     * 
     * @param cardNo
     */
    public void deleteOneCard(String cardNo)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM T_CARD WHERE CARDNO = ?";
        // Deletes every row with this card number; if none exists nothing changes.
        db.execSQL(sql, new Object[]{String.valueOf(cardNo)});
        db.close();
    }

    /**
     * 清空数据库.
     */
    public void clearCard()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String delete = "DELETE FROM T_CARD";
        db.execSQL(delete);
        db.close();
    }

    /**
     * 返回得到所有会员卡.
     * 
     * @return
     */
    public Map<String, String> getAllCards()
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getReadableDatabase();
        String check = "SELECT * FROM T_CARD";
        Cursor cursor = db.rawQuery(check, null);
        // Each card number maps to itself, so the map works as a set for containsKey checks; equal
        // numbers collapse into one entry.
        Map<String, String> map = new HashMap<String, String>();
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                String cardNo = cursor.getString(cursor.getColumnIndex("CARDNO"));
                map.put(cardNo, cardNo);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return map;
    }

    /**
     * 其中是否有这个会员卡.
     * 
     * @param cardNo
     * @return
     */
    public boolean isCardExit(String cardNo)
    {
        // 获取数据库.
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_CARD WHERE CARDNO = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(cardNo)});
        boolean is;
        // True when at least one T_CARD row has this number; both branches close the cursor and
        // database before returning.
        if (cursor.moveToFirst())
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
            is = true;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
            is = false;
        }
        return is;
    }

    /**
     * 存入消息.
     *
     * @param
     * @return
     */
    public int insertCentreMessage(MessageChild msg, String userId)
    {
        int l;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Duplicates are judged per pair of MESSAGEID and USERID, so the same message id saved for
        // two users gives two rows.
        String check = "SELECT * FROM T_MESSAGE WHERE MESSAGEID = ? AND USERID = ? ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(msg.mid), String.valueOf(userId)});
        if (!cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            cv.put("MESSAGEID", msg.mid);
            cv.put("TITTLE", msg.mtitle);
            cv.put("CONTENT", msg.mcontent);
            cv.put("TYPE", msg.type);
            cv.put("STATUS", msg.status);
            cv.put("STARTTIME", msg.starttime);
            cv.put("ENDTIME", msg.endtime);
            // MAXID stores the message's maxMid; getCenterMessageLastId returns the largest of
            // these per user.
            cv.put("MAXID", msg.maxMid);
            cv.put("THUMBNAI", msg.piclink1);
            cv.put("URL", msg.murl);
            cv.put("USERID", userId);
            // INSERTTIME records when the row was saved locally, not a time from the message.
            cv.put("INSERTTIME", sdf.format(new Date()));
            l = (int)db.insert("T_MESSAGE", "MESSAGEID", cv);
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        } else
        {
            // 当前会员存在此消息.
            l = 0;
        }
        return l;
    }

    /**
     * 修改某条消息的状态.
     *
     * @param
     * @param status
     * @return
     */
    public int modifyCentreMseeageStatus(MessageChild msg, int status, String userId)
    {
        int l;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_MESSAGE WHERE MESSAGEID = ? AND USERID = ? ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(msg.mid), String.valueOf(userId)});
        // Returns -1 when this user has no row for the message; otherwise the number of rows whose
        // STATUS was set.
        if (cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            cv.put("STATUS", status);
            l = db.update("T_MESSAGE", cv, "MESSAGEID = ? AND USERID = ? ", new String[]{msg.mid, String.valueOf(userId)});
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        } else
        {
            l = -1;
        }
        return l;
    }

    /**
     * 删除某一条消息.
     *
     * @param msg
     * @param userId
     */
    public void deleteMessage(MessageChild msg, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM T_MESSAGE WHERE MESSAGEID = ? AND USERID = ?";
        // Only the row for this user is deleted; copies of the same message id stored for other
        // users stay.
        db.execSQL(sql, new Object[]{String.valueOf(msg.mid), String.valueOf(userId)});
        db.close();
    }

    /**
     * 根据状态判断是否存在信息.
     *
     * @param status
     * @param userId
     * @return
     */
    public boolean isHaveMessageByStatus(int status, String userId)
    {
        boolean isHave;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_MESSAGE WHERE STATUS = ? AND USERID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(status), String.valueOf(userId)});
        // True when at least one message of this user has the given STATUS.
        if (cursor.moveToFirst())
        {
            isHave = true;
        } else
        {
            isHave = false;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return isHave;
    }

    /**
     * 根据状态获取信息的数量.
     *
     * @param status
     * @param userId
     * @return
     */
    public int getMessageNumByStatus(int status, String userId)
    {
        int num = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_MESSAGE WHERE STATUS = ? AND USERID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(status), String.valueOf(userId)});
        // getCount gives the number of all matching rows, e.g. three rows with this status give 3;
        // an empty result skips the branch and returns 0.
        if (cursor.moveToNext())
        {
            num = cursor.getCount();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return num;
    }

    /**
     * 根据Type判断是否存在信息.
     *
     * @param type
     * @param status
     * @param userId
     * @return
     */
    public boolean isHaveMessageByTypeAndStatus(String type, int status, String userId)
    {
        boolean isHave;
        SQLiteDatabase db = helper.getWritableDatabase();
        // A row counts only when TYPE, STATUS and USERID all match.
        String check = "SELECT * FROM T_MESSAGE WHERE TYPE = ?  AND STATUS = ? AND USERID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(type), String.valueOf(status), String.valueOf(userId)});
        if (cursor.moveToFirst())
        {
            isHave = true;
        } else
        {
            isHave = false;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return isHave;
    }

    /**
     * 返回所有消息.
     * 
     * @return
     */
    public List<MessageChild> getCenterMessages(String userId)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows come back with the highest ID first; USERID and MAXID are not read back into the
        // beans.
        String check = "SELECT * FROM T_MESSAGE WHERE USERID = ? ORDER BY ID DESC";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(userId)});
        List<MessageChild> list = new ArrayList<MessageChild>();
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                // MessageChild is an inner class, so each row needs a new enclosing MessageCentre.
                MessageChild msg = (new MessageCentre()).new MessageChild();
                msg.mid = cursor.getString(cursor.getColumnIndex("MESSAGEID"));
                msg.mtitle = cursor.getString(cursor.getColumnIndex("TITTLE"));
                msg.mcontent = cursor.getString(cursor.getColumnIndex("CONTENT"));
                msg.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
                msg.starttime = cursor.getString(cursor.getColumnIndex("STARTTIME"));
                msg.endtime = cursor.getString(cursor.getColumnIndex("ENDTIME"));
                msg.inserttime = cursor.getString(cursor.getColumnIndex("INSERTTIME"));
                msg.type = cursor.getString(cursor.getColumnIndex("TYPE"));
                msg.piclink1 = cursor.getString(cursor.getColumnIndex("THUMBNAI"));
                msg.murl = cursor.getString(cursor.getColumnIndex("URL"));
                list.add(msg);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 根据Type返回消息.
     *
     * @param type
     * @param userId
     * @return
     */
    public List<MessageChild> getCenterMessagesByType(String type, String userId)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Same mapping as getCenterMessages, limited to one TYPE for this user.
        String check = "SELECT * FROM T_MESSAGE WHERE TYPE = ? AND USERID = ? ORDER BY ID DESC";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(type), String.valueOf(userId)});
        List<MessageChild> list = new ArrayList<MessageChild>();
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                MessageChild msg = (new MessageCentre()).new MessageChild();
                msg.mid = cursor.getString(cursor.getColumnIndex("MESSAGEID"));
                msg.mtitle = cursor.getString(cursor.getColumnIndex("TITTLE"));
                msg.mcontent = cursor.getString(cursor.getColumnIndex("CONTENT"));
                msg.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
                msg.starttime = cursor.getString(cursor.getColumnIndex("STARTTIME"));
                msg.endtime = cursor.getString(cursor.getColumnIndex("ENDTIME"));
                msg.inserttime = cursor.getString(cursor.getColumnIndex("INSERTTIME"));
                msg.type = cursor.getString(cursor.getColumnIndex("TYPE"));
                msg.piclink1 = cursor.getString(cursor.getColumnIndex("THUMBNAI"));
                msg.murl = cursor.getString(cursor.getColumnIndex("URL"));
                list.add(msg);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 获取数据库中消息的最大id.
     *
     * @return
     */
    public int getCenterMessageLastId(String userId)
    {
        int lastId = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        // An aggregate query without GROUP BY always returns exactly one row, so moveToFirst
        // succeeds even when the user has no messages; the MAX value is then SQL NULL.
        String check = "SELECT MAX(MAXID) FROM T_MESSAGE WHERE USERID = ? ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst())
        {
            // 本地获得的lastid(数据库).
            lastId = cursor.getInt(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return lastId;
    }

    /**
     * 判断数据库存不存在这个问题.
     * 
     * @return
     */
    public boolean isHaveQuestion(QuestionList.Question q, String userId)
    {
        boolean fl;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_QUESTION WHERE QID = ? AND USERID = ? ";
        // Only q.qid is used from the question; true when a T_QUESTION row exists for this qid and
        // user.
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(q.qid), String.valueOf(userId)});
        if (cursor.moveToFirst())
        {
            fl = true;
        } else
        {
            fl = false;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return fl;
    }

    /**
     * 获取一个问题中最大的msg的id.
     * 
     * @return
     */
    public int getMaxMsgId(int qid, String userId)
    {
        int MaxId = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        // Largest RID among the stored replies of one question for one user, as held in T_MSG.
        String check = "SELECT MAX(RID) FROM T_MSG WHERE USERID = ? AND QID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(userId), String.valueOf(qid)});
        if (cursor.moveToFirst())
        {
            // 本地获得的最大的msg的id(数据库).
            MaxId = (cursor.getInt(0));
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return MaxId;
    }

    /**
     * 插入一个消息.
     *
     * @param
     * @return
     */
    public int insertMsg(MSG msg, String userId, int isRead)
    {
        int l;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_MSG WHERE RID = ? AND USERID = ? AND QID = ? ";
        // Duplicates are judged on RID, USERID and QID together; an existing row makes the method
        // return 0 without writing.
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(msg.rid), String.valueOf(userId), String.valueOf(msg.qid)});
        if (!cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            cv.put("RID", msg.rid);
            cv.put("QID", msg.qid);
            cv.put("CREATEUSERID", msg.createuserid);
            cv.put("SMALLPIC", msg.smallPic);
            cv.put("BIGPIC", msg.bigPic);
            cv.put("RCONTENT", msg.rcontent);
            cv.put("CREATETIME", msg.createtime);
            cv.put("USERID", userId);
            // ISREAD is stored as passed; setMsgIsRead and isHaveNoRead later compare it with '1'
            // and '0'.
            cv.put("ISREAD", isRead);
            l = (int)db.insert("T_MSG", "RID", cv);
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        } else
        {
            // 当前会员存在此消息.
            l = 0;
        }
        return l;
    }

    /**
     * 获取所有的问题.
     *
     * @return
     */
    public List<Question> getAllQuestion(String userId, int status)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns this user's questions with the given STATUS, lowest ID first. Rows created by
        // insertQuestionState or insertQuestionMaxRid set no STATUS value, so whether they appear
        // here depends on that column's table default.
        String check = "SELECT * FROM T_QUESTION WHERE STATUS = ? AND USERID = ? ORDER BY ID ASC";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(status), String.valueOf(userId)});
        List<Question> list = new ArrayList<Question>();
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                Question question = (new QuestionList()).new Question();
                question.qid = cursor.getInt(cursor.getColumnIndex("QID"));
                question.serviceuserid = cursor.getString(cursor.getColumnIndex("SERVICEUSERID"));
                question.createuserid = cursor.getString(cursor.getColumnIndex("CREATEUSERID"));
                question.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
                // The title is read from the column spelled TETTLE.
                question.title = cursor.getString(cursor.getColumnIndex("TETTLE"));
                question.content = cursor.getString(cursor.getColumnIndex("CONTENT"));
                question.level = cursor.getInt(cursor.getColumnIndex("LEVEL"));
                question.createtime = cursor.getString(cursor.getColumnIndex("CREATETIME"));
                question.allocationtime = cursor.getString(cursor.getColumnIndex("ALLOCATIONTIME"));
                question.servicestatus = cursor.getInt(cursor.getColumnIndex("SERVICESTATUS"));
                question.isHaveNew = cursor.getInt(cursor.getColumnIndex("ISHAVENEW"));
                list.add(question);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 获取某一问题得所有消息.
     *
     * @param qid
     * @return
     */
    public List<MSG> getMsgsByQid(int qid, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Replies come back in ascending RID order; ISREAD and USERID are not copied into the
        // beans.
        String check = "SELECT * FROM T_MSG WHERE QID = ? AND USERID = ? ORDER BY RID ASC";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(qid), String.valueOf(userId)});
        List<MSG> list = new ArrayList<MSG>();
        db.beginTransaction();
        try
        {
            while (cursor.moveToNext())
            {
                MSG msg = (new QuestionList()).new MSG();
                msg.qid = cursor.getInt(cursor.getColumnIndex("QID"));
                msg.rid = cursor.getInt(cursor.getColumnIndex("RID"));
                msg.createuserid = cursor.getString(cursor.getColumnIndex("CREATEUSERID"));
                msg.smallPic = cursor.getString(cursor.getColumnIndex("SMALLPIC"));
                msg.bigPic = cursor.getString(cursor.getColumnIndex("BIGPIC"));
                msg.rcontent = cursor.getString(cursor.getColumnIndex("RCONTENT"));
                msg.createtime = cursor.getString(cursor.getColumnIndex("CREATETIME"));
                list.add(msg);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            db.endTransaction();
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 修改留言的ishavenew状态.
     *
     * @param
     */
    public void modifyQuestionHaveNew(int ishaveNew, Question question, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE T_QUESTION SET ISHAVENEW = ? WHERE USERID = ? AND QID = ?";
        // Only question.qid is used; if no T_QUESTION row matches, nothing is written.
        db.execSQL(sql, new Object[]{String.valueOf(ishaveNew), String.valueOf(userId), String.valueOf(question.qid)});
        db.close();
    }

    /**
     * 将问题的消息，setread为1.
     *
     * @param
     * @param userId
     */
    public void setMsgIsRead(int qid, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only rows still marked '0' change to '1', so afterwards isHaveNoRead returns false for
        // this question and user.
        String sql = "UPDATE T_MSG SET ISREAD = '1' WHERE USERID = ? AND QID = ? AND ISREAD = '0'";
        db.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(qid)});
        db.close();
    }

    /**
     * 判断某一个问题有否未读信息.
     *
     * @param qid
     * @param userId
     */
    public boolean isHaveNoRead(int qid, String userId)
    {
        boolean fl;
        SQLiteDatabase db = helper.getWritableDatabase();
        // True when at least one reply of this question and user still has ISREAD '0'.
        String check = "SELECT * FROM T_MSG WHERE QID = ? AND USERID = ? AND ISREAD = '0' ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(qid), String.valueOf(userId)});
        if (cursor.moveToFirst())
        {
            fl = true;
        } else
        {
            fl = false;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return fl;
    }

    /**
     * 插入每个问题的状态.
     * 
     * @param q
     */
    public Long insertQuestionState(Question q, String userId, String endState)
    {
        // Inserts a row when this qid and user have none and returns its row id; otherwise updates
        // ENDSTATE and returns 0, so 0 means "existing row updated" and -1 means a failed insert.
        Long num = (long)0;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_QUESTION WHERE QID = ? AND USERID = ? ";
        String sql = "UPDATE T_QUESTION SET ENDSTATE = ? WHERE USERID = ? AND QID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(q.qid), String.valueOf(userId)});
        if (!cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            cv.put("QID", q.qid);
            cv.put("ENDSTATE", endState);
            cv.put("USERID", userId);
            num = db.insert("T_QUESTION", "QID", cv);
        } else
        {
            db.execSQL(sql, new Object[]{String.valueOf(endState), String.valueOf(userId), String.valueOf(q.qid)});
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return num;
    }

    /**
     * 保存某个问题的最大的MessageId.
     * 
     * @param qid
     * @param maxRid
     * @return
     */
    public Long insertQuestionMaxRid(int qid, String userId, int maxRid)
    {
        // Same insert-or-update pattern as insertQuestionState but for MAXRID, which
        // getQuestionEndRid reads back; it returns 0 when an existing row was updated.
        Long num = (long)0;
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT * FROM T_QUESTION WHERE QID = ? AND USERID = ? ";
        String sql = "UPDATE T_QUESTION SET MAXRID = ? WHERE USERID = ? AND QID = ?";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(qid), String.valueOf(userId)});
        if (!cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            cv.put("QID", qid);
            cv.put("MAXRID", (maxRid));
            cv.put("USERID", userId);
            num = db.insert("T_QUESTION", "QID", cv);
        } else
        {
            db.execSQL(sql, new Object[]{String.valueOf(maxRid), String.valueOf(userId), String.valueOf(qid)});
        }
        db.close();
        if (cursor != null)
        {
            cursor.close();
        }
        return num;
    }

    /**
     * 更新某个问题得信息.
     *
     * @param qid
     */
    public void modifyQuestionState(String userId, int qid, int endState, int endRid)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Updates only an existing row; unlike insertQuestionState it never inserts, so a missing
        // qid and user leaves the table unchanged.
        String sql = "UPDATE T_QUESTION SET ENDSTATE = ?, ENDRID = ? WHERE USERID = ? AND QID = ?";
        db.execSQL(sql, new Object[]{String.valueOf(endState), String.valueOf(endRid), String.valueOf(userId), String.valueOf(qid)});
        db.close();
    }

    /**
     * 获取结束信息(ENDSTATE).
     *
     * @param qid
     */
    public String getQuestionState(int qid, String userId)
    {
        // Stays "" when no row exists for this qid and user.
        String state = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        String check = "SELECT ENDSTATE FROM T_QUESTION WHERE USERID = ? AND QID = ? ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(userId), String.valueOf(qid)});
        if (cursor.moveToFirst())
        {
            state = cursor.getString(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return state;
    }

    /**
     * 获取问题的最大id(MAXRID).
     *
     * @param qid
     */
    public int getQuestionEndRid(int qid, String userId)
    {
        int state = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Reads MAXRID, the value written by insertQuestionMaxRid, not the ENDRID written by
        // modifyQuestionState; 0 when no row exists.
        String check = "SELECT MAXRID FROM T_QUESTION WHERE USERID = ? AND QID = ? ";
        Cursor cursor = db.rawQuery(check, new String[]{String.valueOf(userId), String.valueOf(qid)});
        if (cursor.moveToFirst())
        {
            // 本地获得的最大的msg的id(数据库).
            state = cursor.getInt(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        db.close();
        return state;
    }

    /**
     * 删除某一个回话.
     *
     * @param qid
     */
    public void deleteQuestion(int qid, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes only the question row; its replies in T_MSG remain until deleteMsgByQid is
        // called with the same qid and user.
        String sql = "DELETE FROM T_QUESTION WHERE QID = ? AND USERID = ?";
        db.execSQL(sql, new Object[]{String.valueOf(qid), String.valueOf(userId)});
        db.close();
    }

    /**
     * 删除某一个问题的所有消息.
     *
     * @param qid
     */
    public void deleteMsgByQid(int qid, String userId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every stored reply of this question for this user, which resets getMaxMsgId for
        // that question.
        String sql = "DELETE FROM T_MSG WHERE QID = ? AND USERID = ?";
        db.execSQL(sql, new Object[]{String.valueOf(qid), String.valueOf(userId)});
        db.close();
    }
}
