/*
 * Builds OpenGL ES 1.x textures from image files, empty bitmaps, a 16 by 8 glyph atlas,
 * TextView-rendered text, or a square render target with its own framebuffer. Each route ends in
 * load(Bitmap, boolean), which copies the bitmap into the top-left of a power-of-two ARGB bitmap
 * and uploads it with GLUtils.texImage2D. The upload uses the EGL context current on the calling
 * thread, so every creating call must run on the GL thread. Several calls also need
 * bigeGLSurfaceView.mContext to be set. The static mFilename is shared by all instances and only
 * feeds log text.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Each instance keeps one texture id at a time; loading again overwrites mTextureId without
 * deleting the old GL texture.
 */
public class bzTexture {
	// テクスチャーID
	private int mTextureId = 0;
	// Framebuffer made by initRenderTexture, with mTextureId as its color buffer
	private int mFrameBufferId = 0;
	// テクスチャー幅（画像自体のサイズ）
	private int textureWidth;
	// テクスチャーの高さ（画像自体のサイズ）
	private int textureHeight;
	// 画像幅（textureWidthを2のべき乗にしたもの）
	private int imageWidth;
	// 画像の高さ（textureHeightを2のべき乗にしたもの）
	private int imageHeight;
	// フォントのキャラクタ数
	private int FONT_SIZE_WIDTH=16;
	/**
	 * The atlas is a grid of 16 columns by 8 rows, so 128 cells, one for each char code 0 to 127.
	 */
	private int FONT_SIZE_HEIGHT=8;
	private int FONT_CHARACTER_SIZE=(FONT_SIZE_WIDTH*FONT_SIZE_HEIGHT);
	/**
	 * createFontBitmap replaces this with the atlas cell size, including the one extra pixel added
	 * on each axis.
	 */
	private Point mMaxTextSize = new Point();		// texture内の最大テキストサイズ(幅，高さ)
	/**
	 * Entries stay null until createFontBitmap fills them, so the font getters throw a
	 * NullPointerException before a font has been built.
	 */
	private Point mfontSizeList[] = new Point[FONT_CHARACTER_SIZE];		// フォントサイズリスト
	private Point mfontPosList[] = new Point[FONT_CHARACTER_SIZE];		// フォントpositionリスト
	/**
	 * Holds fontMetricsInt.ascent, which Android gives as a negative distance above the baseline.
	 */
	private int	mAlignHeight;	// createFont()ですべての文字からベースラインまでの高さが入る．（時々間違いかも?）

	// initText()の文字揃え
	final int ALIGN_LEFT = 0;
	final int ALIGN_RIGHT = 1;
	final int ALIGN_CENTER = 2;

	/**
	 * Static, so it holds whichever name any instance set last; printGLError is the only reader
	 * that uses it for output.
	 */
	private static String mFilename = "not_set";

	/**
	 * Shared by all instances; create() sets ARGB_8888 on it before each decode.
	 */
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	// テクスチャIDを取得
	public int getTextureId(){
		return mTextureId;
	}

	public int getFrameBufferId(){
		return mFrameBufferId;
	}

	// テクスチャー幅（画像自体のサイズ）
	public int getImageWidth(){
		return textureWidth;
	}
	// テクスチャーの高さ（画像自体のサイズ）
	public int getImageHeight(){
		return textureHeight;
	}
	// 画像幅（textureWidthを2のべき乗にしたもの）
	public int getWidth(){
		return imageWidth;
	}
	// 画像の高さ（textureHeightを2のべき乗にしたもの）
	public int getHeight(){
		return imageHeight;
	}
	
	// その文字のfontSize幅を取得
	public int getFontSizeX(int x,int y){
		// x is the column 0 to 15 and y the row 0 to 7; values outside that range can index past
		// the 128 entries and throw.
		return mfontSizeList[GET_FONT_INDEX(x,y)].x;
	}
	
	// その文字のfontSize高さを取得
	public int getFontSizeY(int x,int y){
		return mfontSizeList[GET_FONT_INDEX(x,y)].y;
	}

	// その文字のfontPosition X を取得
	public int getFontPosX(int x,int y){
		return mfontPosList[GET_FONT_INDEX(x,y)].x;
	}
	
	// その文字のfontPosition Y を取得
	public int getFontPosY(int x,int y){
		return mfontPosList[GET_FONT_INDEX(x,y)].y;
	}

	public int getMaxTextSizeX(){
		return mMaxTextSize.x;	// texture内の最大テキストサイズ幅，高さを取得
	}

	public int getMaxTextSizeY(){
		return mMaxTextSize.y;	// texture内の最大テキストサイズ幅，高さを取得
	}

	public int getAlignHeight(){
		return mAlignHeight;
	}

	private int GET_FONT_INDEX(int x,int y){
		// Cell index equals the char code drawn there, e.g. (1,4) gives 4*16+1 = 65.
		return y*FONT_SIZE_WIDTH + x;
	}
	
	/**
	 * The field initializers already allocated these arrays; this allocates fresh empty ones
	 * again.
	 */
	public bzTexture(){
		mfontSizeList = new Point[FONT_CHARACTER_SIZE];		// テキストの幅そして高さ
		mfontPosList = new Point[FONT_CHARACTER_SIZE];		// テキストリスト文字位置
	}

	// glErrorをログへ出力
	private void printGLError(int glError){
		if(glError==GL10.GL_INVALID_OPERATION){
			Log.e("bzTexture", "GL10.GL_INVALID_OPERATION");
		}else if(glError==GL10.GL_INVALID_ENUM){
			Log.e("bzTexture", "GL10.GL_INVALID_ENUM");
		}else if(glError==GL10.GL_INVALID_VALUE){
			Log.e("bzTexture", "GL10.GL_INVALID_VALUE");
		}else if(glError==GL10.GL_STACK_OVERFLOW){
			Log.e("bzTexture", "GL10.GL_STACK_OVERFLOW");
		}else if(glError==GL10.GL_STACK_UNDERFLOW){
			Log.e("bzTexture", "GL10.GL_STACK_UNDERFLOW");
		}else if(glError==GL10.GL_OUT_OF_MEMORY){
			Log.e("bzTexture", "GL10.GL_OUT_OF_MEMORY");
		}else{
			Log.e("bzTexture", "UNKNOWN ERROR");
		}
		// The name logged is the static mFilename, which may belong to another instance.
		Log.e("bzTexture","load glGenTextures "+mFilename+" GLError: "+String.valueOf(glError));
	}

	// ファイル名を指定して読み込み
	public void createFromImageFile(String filename,boolean filterMode,boolean isAssets){
		// If decoding fails, create returns null, load returns at once and mTextureId keeps its
		// previous value.
		mFilename = filename;
		Bitmap bitmap = create(filename,isAssets);
		load(bitmap,filterMode);
	}

	// 空のテクスチャを作成
	public void createEmptyTexture(int sizeX,int sizeY){
		// createBitmap records the sizes, and load then sets the same values again from the
		// bitmap.
		Bitmap bitmap = createBitmap(sizeX, sizeY);
		load(bitmap);
	}

	// ファイル名を指定してフォントを作る
	public void createFont(String fontname,int fontSize){
		Bitmap bitmap =	createFontBitmap(fontname,fontSize);
		load(bitmap);
	}

	// Bitmapからテクスチャを読み込み
	public void load(Bitmap bitmap,boolean filterMode){
		// A null bitmap changes no state. A fresh instance then keeps texture id 0.
		if(bitmap==null){
			return;
		}

		// openGLのコンテキストを取得
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// Works only on a thread with a current EGL context.
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();

		int textures[] = new int[1];
		gl.glGenTextures(1, textures, 0);
		int glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			printGLError(glError);
			// This and the later early returns leave mTextureId and the size fields untouched and
			// do not recycle the bitmap.
			return;
		}
		int textureId = textures[0];

		// バインドする
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			printGLError(glError);
			return;
		}

		// 拡大・縮小時の補間設定
		if(filterMode){
			// true gives nearest sampling for pixel-exact scaling, false gives linear smoothing.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
		}else{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		}

		// 繰り返し設定
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			printGLError(glError);
			return;
		}

		// テクスチャーをモジュレートする
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			printGLError(glError);
			return;
		}

		textureWidth 	= bitmap.getWidth();
		textureHeight 	= bitmap.getHeight();

		imageWidth		= textureWidth;
		imageHeight 	= textureHeight;
		// 画像の大きさを２のべき乗にする
		if(imageWidth!=1 && (imageWidth&(imageWidth-1))!=0){
			int i=1; while(i < imageWidth){ i *= 2; } imageWidth = i;
		}
		if(imageHeight!=1 && (imageHeight&(imageHeight-1))!=0){
			int i=1; while(i < imageHeight){ i *= 2; } imageHeight = i;
		}

		// The source lands in the top-left corner, so a 100-wide picture spans texture coordinates
		// 0 to 100/128.
		Bitmap bitmapTmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

		// 元画像のピクセルを２のべき乗サイズのBitmapへコピーする
		int pixel[] = new int[textureHeight*textureWidth];
		// Both calls use textureWidth as the row stride, so the rows come over unchanged into the
		// top-left area of bitmapTmp.
		bitmap.getPixels(pixel,0,textureWidth,0,0,textureWidth,textureHeight);
		bitmapTmp.setPixels(pixel,0,textureWidth,0,0,textureWidth,textureHeight);
		// The caller's bitmap is recycled here, so callers must not use it after a successful
		// load.
		bitmap.recycle();

		// Only level 0 is uploaded. The min filters set above use no mipmaps, so no other levels
		// are needed.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapTmp, 0);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			// An upload error is only logged, and the id is still stored below.
			printGLError(glError);
		}
		// ビットマップデータもいらなくなった
		bitmapTmp.recycle();
		mTextureId = textureId;
	}

	// Bitmapからテクスチャを読み込み
	public void load(Bitmap bitmap){
		load(bitmap,false);
	}

	// 実際にassetsから取り出すのはこれ
	public Bitmap create(String filename,boolean isAssets){
		// Needs bigeGLSurfaceView.mContext set; assets and the app's internal files directory both
		// come from it.
		final Resources r = bigeGLSurfaceView.mContext.getResources();
		InputStream is = null;
		Bitmap bitmap = null;
		sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		mFilename = filename;
		try {
			if(isAssets){
				// assetsから読み込む場合
				is  = r.getAssets().open(filename,AssetManager.ACCESS_BUFFER);
			}else{
				String dir = bigeGLSurfaceView.mContext.getFilesDir().toString();
				String filepath = dir+ "/" + filename;
				// 内部ストレージからファイルを読み込む
				is = new FileInputStream(filepath);
			}
			// decodeStream yields null for data it cannot decode, and that null goes back to the
			// caller.
			bitmap =  BitmapFactory.decodeStream(is,null,sBitmapOptions);
		} catch (IOException e) {
			// A missing file or asset lands here and the method returns null.
			Log.e("bzTexture","open error "+e.getMessage());
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e("bzTexture","InputStream.close error: " +e.getMessage());
				}
			}
		}
		return bitmap;
	}

	// size,style,etc
	// フォントからBitmapを作る
	public Bitmap createFontBitmap(String fontname,int fontSize){
		// paintを設定
		Paint paint = new Paint();

		final Resources r = bigeGLSurfaceView.mContext.getResources();
		AssetManager	assetManager = r.getAssets();

		// An empty name gives the default bold typeface; otherwise fontname is an asset path to a
		// font file.
		if(fontname.equals("")){
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		}else{
			paint.setTypeface(Typeface.createFromAsset(assetManager, fontname));
		}
		paint.setTextSize(fontSize);
		paint.setARGB(255,255,255,255);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		Rect tempRectList[] = new Rect[FONT_CHARACTER_SIZE];	// 一時保管用

		Point framePointMax = new Point();			// 枠の大きさ(幅，高さ)
		Rect	rect = new Rect();
		for (char j=0;j<FONT_SIZE_HEIGHT;j++){
			for (char i=0;i<FONT_SIZE_WIDTH;i++){
				char textChar =(char)GET_FONT_INDEX(i,j); // 文字
				// The bounds are the ink box of the single glyph, measured relative to the
				// baseline.
				paint.getTextBounds(""+textChar,0,1,rect);
				
				// テキストの大きさを保存
				mfontSizeList[GET_FONT_INDEX(i,j)] = new Point();
				// Width is the advance from measureText, not the ink width. The height set on the
				// next line is overwritten in the second loop.
				mfontSizeList[GET_FONT_INDEX(i,j)].x = (int)(paint.measureText(""+textChar));
				mfontSizeList[GET_FONT_INDEX(i,j)].y = rect.height();

				tempRectList[GET_FONT_INDEX(i,j)] = new Rect();
				tempRectList[GET_FONT_INDEX(i,j)].left	= rect.left;
				tempRectList[GET_FONT_INDEX(i,j)].top		= rect.top;
				tempRectList[GET_FONT_INDEX(i,j)].right	= rect.right;
				tempRectList[GET_FONT_INDEX(i,j)].bottom	= rect.bottom;
				
				// The widest ink box becomes the cell width. The tallest height is replaced below
				// by the line height.
				if(rect.width()>framePointMax.x){
					framePointMax.x = rect.width();
				}
				if(rect.height()>framePointMax.y){
					framePointMax.y = rect.height();
				}
			}
		}

		// 全てのテクスチャーの一番大きいフォントサイズからベースラインまでの高さを取得
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Cell height is the full line height. For example ascent -28, descent 7 and leading 0
		// give 35, then 36 after the extra pixel.
		framePointMax.y = fontMetricsInt.leading - fontMetricsInt.ascent + fontMetricsInt.descent;
		mAlignHeight	= fontMetricsInt.ascent;
		// 微妙にあまる部分
		framePointMax.x++;
		framePointMax.y++;

		// 上記計算したものから位置を計算
		for (char j=0;j<FONT_SIZE_HEIGHT;j++){
			for (char i=0;i<FONT_SIZE_WIDTH;i++){
				mfontPosList[GET_FONT_INDEX(i,j)] = new Point();
				// Cell origin: with a cell width of 20, column 3 starts at x 60.
				mfontPosList[GET_FONT_INDEX(i,j)].x = framePointMax.x * i;	// ここで枠の幅をmfontPosList[]へ保存
				mfontPosList[GET_FONT_INDEX(i,j)].y = framePointMax.y * j;	// ここで枠の幅をmfontPosList[]へ保存
				// Every glyph reports the same height, the cell height less the extra pixel.
				mfontSizeList[GET_FONT_INDEX(i,j)].y = framePointMax.y-1;
			}
		}

		// ここから画像サイズを調べる
		int textureSizeX 	= framePointMax.x * FONT_SIZE_WIDTH;
		int textureSizeY 	= framePointMax.y * FONT_SIZE_HEIGHT;

		// 画像の大きさを２のべき乗にする
		int T_TEXTURE_WIDTH = textureSizeX;
		int T_TEXTURE_HEIGHT = textureSizeY;
		if(T_TEXTURE_WIDTH!=1 && (T_TEXTURE_WIDTH&(T_TEXTURE_WIDTH-1))!=0){
			int i=1; while(i < T_TEXTURE_WIDTH){ i *= 2; } T_TEXTURE_WIDTH = i;
		}
		if(T_TEXTURE_HEIGHT!=1 && (T_TEXTURE_HEIGHT&(T_TEXTURE_HEIGHT-1))!=0){
			int i=1; while(i < T_TEXTURE_HEIGHT){ i *= 2; } T_TEXTURE_HEIGHT = i;
		}

		Bitmap tempfontTexture = Bitmap.createBitmap(T_TEXTURE_WIDTH, T_TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(tempfontTexture);
		for (int j=0;j<FONT_SIZE_HEIGHT;j++){
			for (int i=0;i<FONT_SIZE_WIDTH;i++){
				// 文字
				if (GET_FONT_INDEX(i,j) >= 32 && GET_FONT_INDEX(i,j) <= 127){
					Point textPos = new Point();
					textPos.x = mfontPosList[GET_FONT_INDEX(i,j)].x;
					// Baseline y is the cell top minus the negative ascent plus leading, so tall
					// glyphs fit inside the cell.
					textPos.y = mfontPosList[GET_FONT_INDEX(i,j)].y - fontMetricsInt.ascent + fontMetricsInt.leading;
					canvas.drawText(""+(char)GET_FONT_INDEX(i,j), textPos.x, textPos.y,paint);
				}
			}
		}
		// 実際の画像サイズへ戻す
		Bitmap fontTexture = Bitmap.createBitmap(tempfontTexture, 0, 0, tempfontTexture.getWidth(), tempfontTexture.getHeight());
		tempfontTexture.recycle();
		// Stores the cell size, including the extra pixel on each axis.
		mMaxTextSize = framePointMax;	// texture内の最大テキストサイズ幅，高さを保存
		return fontTexture;
	}

	// Bitmap(空)を作る
	public Bitmap createBitmap(int sizeX,int sizeY){
		textureWidth 	= sizeX;
		textureHeight 	= sizeY;

		imageWidth		= textureWidth;
		imageHeight 	= textureHeight;
		// 画像の大きさを２のべき乗にする
		if(imageWidth!=1 && (imageWidth&(imageWidth-1))!=0){
			int i=1; while(i < imageWidth){ i *= 2; } imageWidth = i;
		}
		if(imageHeight!=1 && (imageHeight&(imageHeight-1))!=0){
			int i=1; while(i < imageHeight){ i *= 2; } imageHeight = i;
		}

		// The bitmap has the exact requested size; load pads it to a power of two later.
		Bitmap bitmapTmp = Bitmap.createBitmap(sizeX,sizeY, Bitmap.Config.ARGB_8888);
		// 実際にサイズをあわせる
		Bitmap bitmap = Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight());
		bitmapTmp.recycle();
		return bitmap;
	}

	/*
	 * 文字列を改行コードを見て分割し，さらに1行の文字列がviewSizeを超えるなら更に分割する
	 */
	private List<String> spliceText(Paint paint,String text,int viewWidth) {
		// Each newline piece is cut where breakText says the text stops fitting viewWidth. An
		// empty piece yields count 0 and adds nothing, so "ab\n\ncd" gives ["ab","cd"]. A piece
		// whose next character does not fit is dropped from there on.
		String targets[] = text.split("\n");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < targets.length; i++) {
			//枠幅を指定してテキストを分割する
			String line = targets[i];
			while(true){
				int count = paint.breakText(line, true, viewWidth,null);
				if(count <= 0){
					break;
				}
				list.add(line.substring(0, count));
				line = line.substring(count);
			}
		}
		return list;
	}

	/**
	 * msgを指定サイズのBitmapへ描画し，テクスチャとして読み込む
	 * @param fontname
	 * @param fontSize
	 * @param msg
	 * @param textureSizeX
	 * @param textureSizeY
	 * @param align
	 */
	public void initText(String fontname,int fontSize,String msg,int textureSizeX,int textureSizeY,int align) {
		Paint paint = new Paint();

		// The typeface rule matches createFontBitmap: an empty name gives default bold, anything
		// else is loaded as an asset.
		AssetManager	assetManager = bigeGLSurfaceView.mContext.getResources().getAssets();
		Typeface typeface;
		if(fontname.equals("")){
			typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		}else{
			typeface = Typeface.createFromAsset(assetManager, fontname);
		}
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);

		if(align==ALIGN_RIGHT){
			paint.setTextAlign(Paint.Align.RIGHT);
		}else if(align==ALIGN_CENTER){
			paint.setTextAlign(Paint.Align.CENTER);
		}else{
			paint.setTextAlign(Paint.Align.LEFT);
		}

		//テキスト描画済みBitmapを設定する
		Bitmap bitmapTmp = Bitmap.createBitmap(textureSizeX,textureSizeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapTmp);

		// TODO androidのView使わないといけないのか？
		TextView textView = new TextView(bigeGLSurfaceView.mContext);
		textView.layout(0, 0, textureSizeX, textureSizeY);

		int alignment;
		// The align code maps to gravity; unknown values fall back to LEFT.
		if(align==ALIGN_RIGHT){
			alignment = Gravity.RIGHT;
		}else if(align==ALIGN_CENTER){
			alignment = Gravity.CENTER;
		}else{
			alignment = Gravity.LEFT;
		}
		textView.setGravity(alignment);
		// The size is set in pixels, so fontSize means the same as in Paint.setTextSize.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(typeface);
		textView.setText(msg);
		textView.setDrawingCacheEnabled(true);

		// drawCacheを取得し，bitmap生成
		canvas.drawBitmap(textView.getDrawingCache(), 0, 0, null);

		// 実際の画像サイズへ戻す
		Bitmap textBitmap = Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight());
		bitmapTmp.recycle();
		// テクスチャにロード
		load(textBitmap);
	}

	public void initRenderTexture(int viewportWidth,int viewportHeight) {
		mFilename = "renderTexture";
		// Reset first, so a failed load leaves the id at 0.
		mTextureId = 0;

		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
		GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;

		// 現在バインドされているフレームバッファを保存
		int[] prevFbo = new int[1];
		// The current binding is saved so it can be restored once the new framebuffer is set up.
		gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, prevFbo, 0);
		int glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			Log.e("bzTexture", "0");
			printGLError(glError);
			return;
		}
		
		// 大きさが足りているか調べる
		int imageSize = 8;
		while(imageSize < viewportWidth || imageSize < viewportHeight){
			imageSize *= 2;
		}

		// テクスチャー作成
		Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		// Uploaded with linear filtering; textureWidth and imageWidth both become imageSize.
		load(bitmap);

		int[] fbo = new int[1];
		gl11ep.glGenFramebuffersOES(1, fbo, 0);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			Log.e("bzTexture", "1");
			printGLError(glError);
			return;
		}
		// Stored before the later checks, so it stays set even if attaching fails.
		mFrameBufferId = fbo[0];
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbo[0]);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			Log.e("bzTexture", "2");
			printGLError(glError);
			return;
		}
		
		// Level 0 of the texture becomes the only attachment, the color buffer; no depth buffer is
		// attached.
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, mTextureId, 0);
		int glStatus = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
		if(glStatus != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES ){
			Log.e("bzTexture", "3");
			Log.e("bzTexture", "glCheckFramebufferStatusOES"+glStatus);
			// On an incomplete framebuffer the previous binding is restored; mTextureId and
			// mFrameBufferId stay set.
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, prevFbo[0]);
			return;
		}

		// 元のフレームバッファへ戻す
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, prevFbo[0]);
		glError = gl.glGetError();
		if(glError!=GL10.GL_NO_ERROR){
			Log.e("bzTexture", "4");
			printGLError(glError);
			return;
		}
	}
}
