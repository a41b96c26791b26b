/*
 * Lets the user choose one of three puzzle kinds and one of three difficulty levels over an image
 * named in the starting intent, shows the choice as an overlay grid, and on confirmation writes a
 * puzzle zip and a thumbnail into the output directory before returning the kind as the result.
 * onCreate wires the buttons, loads the image, and posts a layout pass that turns the grid area
 * into a centered square and places the image under it. All three setType overloads end in
 * setType(int,int), which keeps the type and level fields and the toggle buttons in step. The done
 * handler and genThumb both read those two fields.
 */
package com.pribelor.magics.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ToggleButton;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakerActivity extends Activity {
    
    private static String TAG="MakerActivty";
    /**
     * The array index is the type value: 0, 1 and 2 map to the jigsaw, swap and slide buttons, in
     * the order they are filled in onCreate.
     */
    private ToggleButton[] btnTypes = new ToggleButton[3];
    /**
     * The index is the level. The puzzle side is level+3, so the levels give 3, 4 or 5 pieces per
     * side.
     */
    private ToggleButton[] btnLevels = new ToggleButton[3];
    private ImageView image, grid;
    private RelativeLayout topMargin, leftMargin, rightMargin, bottomMargin;
    /**
     * The current selection. Only setType(int,int) writes type and level; the done handler and
     * genThumb read them.
     */
    private int type = 0;
    private int level = 0;
    private String outDir;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_maker);

        ImageView btnBack=(ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED without any data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        
        Button btnDone=(Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An existing output directory is passed to Utils.deleteDir, and mkdirs then
                    // makes sure the directory exists before the files below are written.
                    File dir = new File(outDir);
                    if(dir.exists())
                        Utils.deleteDir(dir, true);
                    dir.mkdirs();                    
                    
                    // The shown bitmap is center-cropped to a square. For example, 800x600 gives
                    // sl=600 and an x offset of 100, which matches the area the layout pass puts
                    // under the grid.
                    Bitmap orig = ((BitmapDrawable)image.getDrawable()).getBitmap();
                    int ow = orig.getWidth();
                    int oh = orig.getHeight();
                    int sl = Math.min(ow, oh);
                    Bitmap bmp = Bitmap.createBitmap(orig, (ow-sl)/2, (oh-sl)/2, sl, sl);
                    
                    // The zip holds data.json, whose size is level+3, and then 1.jpg. For example,
                    // level 1 writes {"size":4,"image":"1.jpg"}.
                    ZipOutputStream os = new ZipOutputStream(new FileOutputStream(outDir+"/data.zip"));
                    try {
                    ZipEntry dataEntry = new ZipEntry("data.json");
                    os.putNextEntry(dataEntry);
                    os.write(("{\"size\":"+(level+3)+",\"image\":\"1.jpg\"}").getBytes());
                    os.closeEntry();
                    ZipEntry imageEntry = new ZipEntry("1.jpg");
                    os.putNextEntry(imageEntry);
                    // The JPEG at quality 80 is streamed straight into the open zip entry.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);                                        
                    os.closeEntry();
                    } finally {
                        // The zip is closed even when a write fails, and the IOException still
                        // reaches the outer catch.
                        os.close();
                    }
                    
                    // The thumbnail is built from the square crop, so it depends on the current
                    // type and level. It is saved as image.jpg at quality 65.
                    Bitmap thumb = genThumb(bmp);
                    FileOutputStream thumbos = new FileOutputStream(outDir+"/image.jpg");
                    try {
                        thumb.compress(Bitmap.CompressFormat.JPEG, 65, thumbos);
                    } finally {
                        thumbos.close();
                    }
                    // Only the bitmaps created here are recycled; orig still backs the ImageView.
                    thumb.recycle();
                    bmp.recycle();
                } catch (IOException ex) {
                    Log.e(TAG, "zip file failed, ex="+ex);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                
                Intent intent = new Intent();
                // Type 0 is sent as jigsaw, type 1 as swappuzzle, and anything else as
                // slidepuzzle.
                intent.putExtra("type", type==0?"jigsaw":type==1?"swappuzzle":"slidepuzzle");
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        
        topMargin = (RelativeLayout)findViewById(R.id.topMargin);
        leftMargin = (RelativeLayout)findViewById(R.id.leftMargin);
        rightMargin = (RelativeLayout)findViewById(R.id.rightMargin);
        bottomMargin = (RelativeLayout)findViewById(R.id.bottomMargin);
        
        int[] types = {R.id.btnJigsaw, R.id.btnSwap, R.id.btnSlide};
        int[] levels = {R.id.btnEasy, R.id.btnNormal, R.id.btnHard};
        // Both button rows are filled in one loop. Each listener turns the clicked view back into
        // its index through the setType overloads.
        for(int i=0; i<3; i++) {
            btnTypes[i] = (ToggleButton)findViewById(types[i]);
            btnTypes[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // level here is the activity field, read when the click happens, so the
                    // current difficulty is kept when the type changes.
                    setType(v, level);
                }
            });
            btnLevels[i] = (ToggleButton)findViewById(levels[i]);
            btnLevels[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setType(type, v);
                }
            });
        }
        
        image = (ImageView)findViewById(R.id.makerImage);
        grid = (ImageView)findViewById(R.id.makerGrid);
        
        Intent intent = getIntent();
        // bmp is final so the posted Runnable can capture it.
        final Bitmap bmp=Utils.loadImage(intent.getStringExtra("imagePath"), -1);
        outDir=intent.getStringExtra("outDir");

        // The work is posted so that it runs after layout. Before that, the parent, grid and
        // margin views report zero sizes.
        image.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout parent = (RelativeLayout)image.getParent();
                image.setImageBitmap(bmp);                

                int w = parent.getWidth();
                int h = parent.getHeight();
                int bmw = bmp.getWidth();
                int bmh = bmp.getHeight();
                float r = (float)w/h;
                float bmr = (float)bmw/bmh;
                
                int gridw = grid.getWidth();
                int gridh = grid.getHeight();
                int hmargin = leftMargin.getWidth();
                int vmargin = topMargin.getHeight();
                //修改左右边距
                if(r>1) {
                    gridw = gridh;
                    hmargin = (w-gridh)/2;
                    
                    LayoutParams ps1 = (LayoutParams)grid.getLayoutParams();
                    ps1.width = gridh;
                    ps1.leftMargin = hmargin;
                    grid.setLayoutParams(ps1);

                    LayoutParams ps2 = (LayoutParams)leftMargin.getLayoutParams();
                    ps2.width = hmargin;
                    leftMargin.setLayoutParams(ps2);
                    LayoutParams ps3 = (LayoutParams)rightMargin.getLayoutParams();
                    ps3.width = hmargin;
                    rightMargin.setLayoutParams(ps3);
                } else {//修改上下边距
                    gridh = gridw;
                    vmargin = (h-gridw)/2;
                    
                    LayoutParams ps1 = (LayoutParams)grid.getLayoutParams();
                    ps1.height = gridw;
                    ps1.topMargin = vmargin;
                    grid.setLayoutParams(ps1);
                    
                    LayoutParams ps2 = (LayoutParams)topMargin.getLayoutParams();
                    ps2.height = vmargin;
                    topMargin.setLayoutParams(ps2);
                    ps2 = (LayoutParams)bottomMargin.getLayoutParams();
                    ps2.height = vmargin;
                    bottomMargin.setLayoutParams(ps2);
                }
            
                // The image is sized so its shorter side matches the square grid, and its longer
                // side overflows equally on both ends. For example, w=720, gridh=600 and bmr=1.5
                // give a width of 900 and leftMargin=-90.
                LayoutParams param = (LayoutParams)image.getLayoutParams();
                if(bmr>1) {
                    param.topMargin = vmargin;
                    param.bottomMargin = vmargin;
                    param.leftMargin = (int)((w-gridh*bmr)/2);
                    param.rightMargin = param.leftMargin;
                } else {
                    param.topMargin=(int)((h-gridw/bmr)/2);
                    param.bottomMargin = param.topMargin;
                    param.leftMargin = hmargin;
                    param.rightMargin = hmargin;
                }
                image.setLayoutParams(param);
                // After the image is placed, jigsaw at the easiest level is selected and the first
                // overlay is drawn.
                setType(0, 0);                
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    
    /**
     * btn must be one of the three type buttons; its position in btnTypes becomes the type.
     */
    private void setType(View btn, int level) {
        int i=0;
        while(btnTypes[i]!=btn) i++;
        setType(i, level);
    }
    
    /**
     * btn must be one of the three level buttons; its position in btnLevels becomes the level.
     */
    private void setType(int type, View btn) {
        int i=0;
        while(btnLevels[i]!=btn) i++;
        setType(type, i);
    }
    
    private void setType(int type, int level) {
        // The loop visits indexes 2, 1 and 0. The selected button is also disabled, so clicking it
        // again cannot untoggle it.
        for(int i=3; --i>=0; ) {            
            btnTypes[i].setChecked(i==type);
            btnTypes[i].setEnabled(i!=type);
            btnLevels[i].setChecked(i==level);
            btnLevels[i].setEnabled(i!=level);
        }
        this.type=type;
        this.level=level;
        Bitmap bmp;
        if(type==0) {
            // The jigsaw overlay is a mask resource chosen by level, from which a fixed 610-pixel
            // square is cropped.
            int resId = level==0?R.raw.jigsaw_mask3:level==1?R.raw.jigsaw_mask4:R.raw.jigsaw_mask5;            
            Bitmap b1=decodeRaw(resId);
            bmp = Bitmap.createBitmap(b1, 15, 35, 610, 610);
            b1.recycle();
        } else {
            // Other types draw a 480-pixel square with a 3-pixel border. Then level+2 horizontal
            // and vertical line pairs are added, at 8 floats per index. For example, level 1 gives
            // step=120 and lines at 120, 240 and 360.
            int w = 480;        
            bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            Paint p=new Paint();
            p.setAntiAlias(true);
            p.setStyle(Style.STROKE);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(3);
            cv.drawRect(0, 0, w, w, p);
            
            p.setStrokeWidth(2);
            float[] lines = new float[(level+2)*8];
            float step=(float)w/(level+3);
            for(int i=0; i<level+2; i++) {
                lines[i*8] = 0;
                lines[i*8+1] = (i+1)*step;
                lines[i*8+2] = w;
                lines[i*8+3] = (i+1)*step;
                
                lines[i*8+4] = (i+1)*step;
                lines[i*8+5] = 0;
                lines[i*8+6] = (i+1)*step;
                lines[i*8+7] = w;
            }
            cv.drawLines(lines, p);
            // For the slide type, the bottom-right cell is filled with translucent white to mark
            // the empty slot.
            if(type==2) {
                p.setStyle(Style.FILL);
                p.setColor(0x77ffffff);
                cv.drawRect(w-step, w-step, w, w, p);
            }
        }
        grid.setImageBitmap(bmp);
    }
    
    /**
     * The stream is closed whether or not decoding succeeds. A failed close is ignored, and
     * whatever decodeStream returns is passed on.
     */
    private Bitmap decodeRaw(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
    }
    
    private Bitmap genThumb(Bitmap bmp) {                
        Bitmap ret;
        // The jigsaw thumbnail is the crop scaled to 420 pixels, with the jigsaw_mask resource
        // stretched over it.
        if(type==0) {
            Bitmap mask = decodeRaw(R.raw.jigsaw_mask);
            ret = Bitmap.createScaledBitmap(bmp, 420, 420, false);
            Canvas cv=new Canvas(ret);
            Matrix mat=new Matrix();
            mat.setScale(420f/mask.getWidth(), 420f/mask.getHeight());
            cv.drawBitmap(mask, mat, null);
            mask.recycle();
        } else {            
            // Other types start from a blank 420-pixel bitmap and draw shuffled tiles into it.
            ret = Bitmap.createBitmap(420, 420, bmp.getConfig());
            
            int size = level+3;            
            // osl is the source tile side and sl the thumbnail tile side. Integer division drops
            // the remainder, so a 1000-pixel crop at size 3 uses 333-pixel tiles.
            int osl = bmp.getWidth()/size;
            int sl = ret.getWidth()/size;            
            ArrayList<Integer> cells = new ArrayList<Integer>(size*size);
            for(int i=0, n=size*size; i<n; i++)
                cells.add(i);
            // For the slide type, the last tile is replaced by -1, so one slot stays empty
            // wherever the shuffle puts it.
            if(type==2)
                cells.set(cells.size()-1, -1);
            
            Collections.shuffle(cells);
            
            Canvas cv=new Canvas(ret);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);            
            
            for(int i=0; i<size; i++)
                for(int j=0; j<size; j++) {                                
                    // The grid slot at row i, column j shows source tile c. For example, at size
                    // 4, c=6 is row 1, column 2.
                    int c = cells.get(i*size+j);
                    if(c==-1) continue; 
                    int row = c/size;
                    int col = c%size;
                    Bitmap sub = Bitmap.createBitmap(bmp, col*osl,row*osl,osl,osl);
                    Matrix mat = new Matrix();
                    mat.setScale((float)sl/osl, (float)sl/osl);
                    // The tile is scaled to sl, moved to slot (j,i), and outlined in white.
                    mat.postTranslate(j*sl, i*sl);
                    cv.drawBitmap(sub, mat, null);
                    cv.drawRect(j*sl, i*sl, j*sl+sl, i*sl+sl, p);                    
                    sub.recycle();
                }                        
        }
        return ret;
    }
}
