/*
 * Lays out a run of separately styled text segments and draws it into an ARGB bitmap, wrapping
 * lines at a width and stopping at a height. Callers push segments (text plus color, size and
 * style), may set padding and alignment, then call initRichTextBitmap. Its first call measures
 * every character once through drawPrepare. drawRichText then runs a measuring pass and, unless
 * the caller only wants sizes, a drawing pass on a Canvas over m_BitmapRef. The measured text,
 * container and power-of-two bitmap sizes stay in fields that the getters read afterwards. The
 * measuring pass sets the ellipsis fields that the drawing pass reads, and newline detection
 * shares m_iState with lastCharIsNewLineCtrlSysmol.
 */
package com.sq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Vector;

public class JTTFBitmap {
	/**
	 * These instance ints are indices into m_ePadding, and TEXT_TOTAL_PADDING is its length.
	 */
	public int TEXT_LEFT_PADDING  = 0;
	public int TEXT_RIGHT_PADDING = 1;
	public int TEXT_TOP_PADDING   = 2;
	public int TEXT_BOTTOM_PADDING =3;
	public int TEXT_TOTAL_PADDING = 4;
	
	/**
	 * initRichTextBitmap matches these by equality, not as bit flags, so an OR of two values gets
	 * the left-aligned offsets; CENTER and VCENTER both center on both axes.
	 */
	public int TEXT_ALIGN_LEFT =   4;
	public int TEXT_ALIGN_CENTER = 8;
	public int TEXT_ALIGN_RIGHT =  16;
	public int TEXT_VCENTER =      32;
	
	private char TTF_CR = '\r';
	private char TTF_LF = '\n';
	
	/**
	 * Drawing puts "..." at the end of the last line that fits only once this many characters or
	 * fewer remain on that line.
	 */
	private int s_iMaxEllipsis     = 3;
	
	/*追加到数组里*/
	private Vector<JTextDrawInfo> m_vecDrawInfo;
	/**
	 * All pushed segments joined in push order; each JTextDrawInfo's iCharsLen gives its share of
	 * this string.
	 */
	private String m_strText;
	/*总的字符数目*/
	private int m_iCharsNum;
	private int m_iDrawTxtSize;
	/**
	 * One entry per character of m_strText holding measured width and text height; a CR or LF
	 * stores its char code in the top 8 bits of height and has width 0.
	 */
	Size[] m_pSizeBuf;
	private Size m_txtSize;
	/**
	 * m_BitSize is m_CtnSize with each axis rounded up to a power of two, while m_CtnSize is the
	 * requested or measured container.
	 */
	private Size m_BitSize;
	private Size m_CtnSize;
	private Size m_EllipsisSize;
	/**
	 * init() sets this to TEXT_ALIGN_CENTER, so the starting alignment depends on whether init was
	 * called.
	 */
	private int m_eTxtAlign = TEXT_ALIGN_LEFT;
	private int[] m_ePadding = new int[TEXT_TOTAL_PADDING];
	private Bitmap m_BitmapRef;
	private Paint m_PaintRef;
	
	private int m_iDefaultTxtHeight;
	/**
	 * Newline scanner state: 0 nothing pending, 1 after CR, 2 after LF, 3 CR followed by LF.
	 */
	private int m_iState;
	
	/**
	 * While this is set drawPrepare measures nothing again, so text pushed after the first
	 * initRichTextBitmap has no width entry until init clears the flag.
	 */
	private boolean m_bDrawPrepare;
	/*是否启动自动加标点*/
	private boolean m_bAutoEllipsis;
	/**
	 * Set by the measuring pass when text remains below the last line that fits. m_iLineOfEllipsis
	 * then holds how many lines fit, and m_iLineOfText counts lines finished while drawing.
	 */
	private boolean m_bNeedEllipsis;
	private int m_iLineOfText;
	private int m_iLineOfEllipsis;
	
	
	/**
	 * Mutable width and height pair, used for per-character metrics and for the text, container
	 * and bitmap sizes.
	 */
	public class Size {
		public int width;
		public int height;
	
		public Size()
		{
			;
		}
		
		public Size(int iTxtWidth, int iTxtHeight)
		{
			width  = iTxtWidth;
			height = iTxtHeight;
		}
	};
	
	/**
	 * Clears the layout state so new text can be pushed. m_pSizeBuf is dropped so the next
	 * drawPrepare allocates it for the new character count, and m_PaintRef is kept.
	 */
	public void init()
	{
		m_bDrawPrepare = false;
		m_BitmapRef = null;
		
		m_bAutoEllipsis = false;
		m_bNeedEllipsis = false;
		m_iLineOfText = 0;
		m_iLineOfEllipsis = 0;
		
		if(m_vecDrawInfo != null)
			m_vecDrawInfo.clear();
		m_strText = null;
		m_iCharsNum = 0;
		m_iDrawTxtSize = 0;
		m_pSizeBuf = null;
		m_eTxtAlign = TEXT_ALIGN_CENTER;
		if(m_txtSize != null)
		{
			m_txtSize.width = 0; 
			m_txtSize.height = 0;
		}
		if(m_BitSize != null)
		{
			m_BitSize.width = 0;
			m_BitSize.height = 0;
		}
		if(m_CtnSize != null)
		{
			m_CtnSize.width = 0;
			m_CtnSize.height = 0;
		}
		if(m_EllipsisSize != null)
		{
			m_EllipsisSize.width = 0;
			m_EllipsisSize.height = 0;
		}
		setPadding(0, 0, 0, 0);
		m_iDefaultTxtHeight = 0;
		m_iState = 0;
	}
	
	public void setPadding(int nLeft, int nRight, int nTop, int nBottom) {
		m_ePadding[TEXT_LEFT_PADDING] = nLeft;
		m_ePadding[TEXT_RIGHT_PADDING] = nRight;
		m_ePadding[TEXT_TOP_PADDING] = nTop;
		m_ePadding[TEXT_BOTTOM_PADDING] = nBottom;
	}
	
	/**
	 * Any type other than the four padding indices is ignored.
	 */
	public void setPadding(int type, int nPadding) {
		if(type == TEXT_LEFT_PADDING)
			m_ePadding[TEXT_LEFT_PADDING] = nPadding;
		else if(type == TEXT_RIGHT_PADDING)
			m_ePadding[TEXT_RIGHT_PADDING] = nPadding;
		else if(type == TEXT_TOP_PADDING)
			m_ePadding[TEXT_TOP_PADDING] = nPadding;
		else if(type == TEXT_BOTTOM_PADDING)
			m_ePadding[TEXT_BOTTOM_PADDING] = nPadding;
	}
	
	public boolean getIsAutoEllipseis()
	{
		return m_bAutoEllipsis;
	}
	
	void setIsAutoEllipsis(boolean bUseEllipsis)
	{
		m_bAutoEllipsis = bUseEllipsis;
	}
	
	public void pushNewText(String szText)
	{
		JTextDrawInfo drawInfo = new JTextDrawInfo();
		drawInfo.ttfRGB = Color.rgb(0, 0, 0);
		pushNewText(szText, drawInfo);
	}
	
	public void pushGBKNewText(byte[] gbkBuff, int iColor, int iTextHeight, int iFontStyle) {
		try {
			// If the runtime lacks the GBK charset, the empty string pushed below is discarded by
			// pushNewText, so nothing is added.
			String str = new String(gbkBuff, "GBK");
			pushNewText(str, iColor, iTextHeight, iFontStyle);
		} catch (UnsupportedEncodingException e) {
			pushNewText("", iColor, iTextHeight, iFontStyle);
			e.printStackTrace();
		}
	}
	
	public void pushNewText(String szText, int iColor, int iTxtHeight, int iFontStyle)
	{
		JTextDrawInfo drawInfo = new JTextDrawInfo();
		drawInfo.ttfRGB = iColor;
		drawInfo.iTextHeight = iTxtHeight;
		drawInfo.iFontStyle = iFontStyle;
		pushNewText(szText, drawInfo);
	}
	
	public void pushNewText(String szText, JTextDrawInfo refDrawInfo)
	{
		// Empty text adds no segment, so every stored segment has an iCharsLen of at least 1.
		if(szText == null || szText.length() == 0)
			return;
		if(m_vecDrawInfo == null)
	    {
			m_vecDrawInfo = new Vector<JTextDrawInfo>();
	    }
		
		refDrawInfo.iSubStrIndex = szText.length();
		refDrawInfo.iSubStrLen = szText.length();
		refDrawInfo.iCharsLen = szText.length();
		
		// drawPrepare sizes m_pSizeBuf from this running total.
		m_iCharsNum += refDrawInfo.iCharsLen;
		
		if(m_strText == null)
			m_strText = szText;
		else
			m_strText = m_strText + szText;	
		
		m_vecDrawInfo.add(refDrawInfo);
	}
	
	public void setTextAlign(int eTxtAlign) {
		m_eTxtAlign = eTxtAlign;
	}
	
	public void releaseJavaObject()
	{
	;
	}
	/**
	 * @brief 更行缓冲区信息
	 * @param[i] iWidth 指定的宽
	 * @param[i] iHeight 指定的高
	 * @param[i] bOnlyMeasure是否只是为了计算尺寸
	 */
	public byte[] initRichTextBitmap(
			int iWidth, 
			int iHeight,
			boolean bOnlyMeasure
			) {
		
		// drawPrepare measures characters only on its first effective call. The method returns
		// null when bOnlyMeasure is true, otherwise the bitmap's pixels.
		drawPrepare();
		Size txtSize = null;
	    int iStartX = 0;
	    int iStartY = 0;
	    int iPreWidth = iWidth;
	    int iPreHeight = iHeight;
	    byte[] BmpData = null;//位图数据
	    // Measuring mode: a negative width or height means unbounded (Integer.MAX_VALUE), and
	    // padding is subtracted only from bounded axes. An unbounded axis of the container takes
	    // the measured text size, e.g. width -1 with text 130 wide gives a container of 130 and a
	    // bitmap width of 256.
	    if(bOnlyMeasure) {
	    	if(iHeight < 0)
	    		iPreHeight = Integer.MAX_VALUE;
	    	if(iWidth < 0)
	    		iPreWidth = Integer.MAX_VALUE;
	    	if(iPreWidth != Integer.MAX_VALUE)
	    		iPreWidth = iPreWidth - (m_ePadding[TEXT_LEFT_PADDING] + m_ePadding[TEXT_RIGHT_PADDING]);
	    	if(iPreHeight !=  Integer.MAX_VALUE)
	    		iPreHeight = iPreHeight - (m_ePadding[TEXT_TOP_PADDING] + m_ePadding[TEXT_BOTTOM_PADDING]);
	    	
	    	txtSize = drawRichText(m_strText, m_iDrawTxtSize,  m_iCharsNum, iStartX, iStartY, iPreWidth, iPreHeight, true);
	    	m_txtSize = txtSize;
	    	if(m_CtnSize == null)
	    		m_CtnSize = new Size();
	    	m_CtnSize.width = iWidth;
	    	m_CtnSize.height = iHeight;
	    	if(iPreWidth == Integer.MAX_VALUE)
	    		m_CtnSize.width = txtSize.width;
	    	if(iPreHeight == Integer.MAX_VALUE)
	    		m_CtnSize.height = txtSize.height;
	    	
	    	if(m_BitSize == null)
	    		m_BitSize = new Size();
	    	m_BitSize.width = ttfNextPOT(m_CtnSize.width);
	    	m_BitSize.height = ttfNextPOT(m_CtnSize.height);
	    	
	    } else {
	    	// Clears the ellipsis results so the measuring call below recomputes them for this
	    	// size before the drawing call reads them.
	    	m_bNeedEllipsis = false;
		    m_iLineOfEllipsis = 0;
			m_iLineOfText = 0;
	    	// Layout wraps and clips inside the container minus padding.
	    	iPreWidth = iPreWidth - (m_ePadding[TEXT_LEFT_PADDING] + m_ePadding[TEXT_RIGHT_PADDING]);
	    	iPreHeight = iPreHeight - (m_ePadding[TEXT_TOP_PADDING] + m_ePadding[TEXT_BOTTOM_PADDING]);
	    	
	    	txtSize = drawRichText(m_strText, m_iDrawTxtSize,  m_iCharsNum, iStartX, iStartY, iPreWidth, iPreHeight, true);
			m_txtSize = txtSize; 
			
	        if(m_CtnSize == null)
	        	m_CtnSize = new Size();
	        m_CtnSize.width = iWidth;
	        m_CtnSize.height = iHeight;
	        
	        if(m_BitSize == null)
	        	m_BitSize = new Size();
	        m_BitSize.width = ttfNextPOT(m_CtnSize.width);
	        m_BitSize.height = ttfNextPOT(m_CtnSize.height);
	        
	        // Offsets are measured against the whole container, then left and top padding are
	        // added. For example, container 200, text 120, padding 5 and center alignment give x =
	        // 40 + 5 = 45. Right alignment leaves y at the top.
	        if(m_eTxtAlign == TEXT_ALIGN_CENTER) {
	            iStartX = (m_CtnSize.width - txtSize.width) / 2;
	            iStartY = (m_CtnSize.height - txtSize.height) / 2;
	        } else if(m_eTxtAlign == TEXT_ALIGN_RIGHT) {
	            iStartX = (m_CtnSize.width - txtSize.width);
	        } else if(m_eTxtAlign == TEXT_VCENTER) {
	        	iStartX = (m_CtnSize.width - txtSize.width) / 2;
	        	iStartY = (m_CtnSize.height - txtSize.height) / 2;
	        }
	        
	        iStartX += m_ePadding[TEXT_LEFT_PADDING];
	        iStartY += m_ePadding[TEXT_TOP_PADDING];
	        //防止越界
	        if(iStartX < 0)
	        	iStartX = 0;
	        if(iStartY < 0)
	        	iStartY = 0;
	        
	        // ARGB_8888 uses 4 bytes per pixel, which matches the array size allocated below.
	        m_BitmapRef = Bitmap.createBitmap(m_BitSize.width, m_BitSize.height, Bitmap.Config.ARGB_8888);   
	        
	        if(m_vecDrawInfo == null || m_vecDrawInfo.isEmpty()) {
	        	;
	        } else { 
	        	Typeface oldFontRef = m_PaintRef.setTypeface(m_vecDrawInfo.elementAt(0).hFont);
	        	m_PaintRef.setTypeface(oldFontRef);
	        }
	        
	        // Drawing counts lines from zero again so that the ellipsis check can compare against
	        // m_iLineOfEllipsis from the measuring pass.
	        m_iLineOfText = 0;
	        drawRichText(m_strText, m_iDrawTxtSize,  m_iCharsNum, iStartX, iStartY, iPreWidth, iPreHeight, false);
	        BmpData = new byte[m_BitSize.width * m_BitSize.height * 4];
	        ByteBuffer buf = ByteBuffer.wrap(BmpData);       
	        // The pixel bytes are copied into BmpData through this wrapping buffer.
	        buf.order(ByteOrder.nativeOrder());
	        m_BitmapRef.copyPixelsToBuffer(buf);  
	    }
	    
		return BmpData;
	}
	
	public int getBitmapWidth() {
		return m_BitSize != null ?
				m_BitSize.width:0;
	}
	
	public int getBitmapHeight() {
		return m_BitSize != null ? m_BitSize.height:0;
	}
	
	public int getCtnWidth() {
		return m_CtnSize != null ? m_CtnSize.width:0;
	}
	
	public int getCtnHeight() {
		return m_CtnSize != null ? m_CtnSize.height:0;
	}
	
	public Bitmap getBitmap() {
		return m_BitmapRef;
	}
	
	private void drawPrepare() {
		if(!m_bDrawPrepare) {
			if(m_strText != null && m_strText.length() != 0) {
				if(m_pSizeBuf == null) {
					m_pSizeBuf = new Size[m_iCharsNum];
					for(int i = 0; i < m_iCharsNum; ++i) {
						m_pSizeBuf[i] = new Size();
					}
				}
				
				m_iDrawTxtSize = m_strText.length();
				
				m_PaintRef = new Paint();
				// Segments pushed with iTextHeight 0 get this Paint default size.
				m_iDefaultTxtHeight = (int)m_PaintRef.getTextSize();
				initTextExtentPoint(m_strText, m_iDrawTxtSize, m_pSizeBuf);
				
				m_bDrawPrepare = true;
			} else {
				// Empty text also counts as prepared; m_PaintRef stays null, and drawRichText
				// returns before using it.
				m_bDrawPrepare = true;
			}
		}
	}
	    
	private boolean initTextExtentPoint(
	        String szText, 
			int iSize,
			Size[] pSize) {
		if(szText == null || szText.length() == 0 || m_iCharsNum == 0 || pSize == null)
			return false;
		Iterator<JTextDrawInfo> itBegin = m_vecDrawInfo.iterator();
		// Holds the first segment seen for each font name (compared by reference) and style pair,
		// so later matching segments reuse its Typeface.
		Vector<JTextDrawInfo> tmpVecDrawInfo = new Vector<JTextDrawInfo>();
		Iterator<JTextDrawInfo> tmpVecBegin = tmpVecDrawInfo.iterator();
		int iCharsIndex = 0;
		JTextDrawInfo tmpTxtDrawInfo = null;
		int iFontStyle = 0;
		
		while(itBegin.hasNext()) {
			boolean bNeedCreateNewFont = true;
			JTextDrawInfo txtDrawInfo = itBegin.next();
			tmpVecBegin = tmpVecDrawInfo.iterator();
			while(tmpVecBegin.hasNext()) {
				tmpTxtDrawInfo = tmpVecBegin.next();
				if(txtDrawInfo.szFontName == tmpTxtDrawInfo.szFontName && txtDrawInfo.iFontStyle == tmpTxtDrawInfo.iFontStyle) {
					bNeedCreateNewFont = false;
					break;
				}
			}
			if(bNeedCreateNewFont) {
				
				// Styles 0 to 3 map to NORMAL, BOLD, ITALIC and BOLD_ITALIC, and any other value
				// falls back to NORMAL.
				if(txtDrawInfo.iFontStyle == 0)
					iFontStyle = Typeface.NORMAL;
				else if(txtDrawInfo.iFontStyle == 1)
					iFontStyle = Typeface.BOLD;
				else if(txtDrawInfo.iFontStyle == 2)
					iFontStyle = Typeface.ITALIC;
				else if(txtDrawInfo.iFontStyle == 3)
					iFontStyle = Typeface.BOLD_ITALIC;
				else
					iFontStyle = Typeface.NORMAL;
			    txtDrawInfo.hFont = Typeface.create(txtDrawInfo.szFontName, iFontStyle);
			    	
				tmpVecDrawInfo.add(txtDrawInfo);
			} else {
				txtDrawInfo.hFont = tmpTxtDrawInfo.hFont;
			}
			
		    if(txtDrawInfo.iTextHeight != 0) {
		    	m_PaintRef.setTextSize(txtDrawInfo.iTextHeight);
		    } else {
		    	m_PaintRef.setTextSize(m_iDefaultTxtHeight);
		    	txtDrawInfo.iTextHeight = m_iDefaultTxtHeight;
		    }
			
			// iCharsIndex runs across segment boundaries in m_strText, so pSize[i] lines up with
			// character i. Each width is measured one character at a time at this segment's text
			// size.
			for(int i = 0; i < txtDrawInfo.iCharsLen; ++i) {
				pSize[iCharsIndex].height = txtDrawInfo.iTextHeight;
				
				pSize[iCharsIndex].width = (int)m_PaintRef.measureText(szText, iCharsIndex, iCharsIndex + 1);
				char ch = szText.charAt(iCharsIndex);
				if(TTF_CR == ch || TTF_LF == ch) {
					// 换行符记录在高度的高 8 位
					pSize[iCharsIndex].height |= (ch << 24);
					pSize[iCharsIndex].width = 0;
				}
				iCharsIndex++;
			}
		}
		return true;
	}
	    
	/**
	 * Returns true on the character that ends a line; a first CR or LF only records state and
	 * returns false. For "a\r\nb", '\r' sets state 1, then '\n' returns true with state 3, so the
	 * caller folds the LF into the ending line. For "a\nb", 'b' returns true, and the caller
	 * rescans it on the new line after resetting the state.
	 */
	private boolean lastCharIsNewLineCtrlSysmol(int iHeight) {
		boolean bCR = false;
		boolean bLF = false;
		boolean bNewLineCtrlSysmol = false;
		if((iHeight >> 24) == TTF_CR)
			bCR = true;
		if(bCR) {
	        if(1 == m_iState) {
	            bNewLineCtrlSysmol = true;
	        } else if(2 == m_iState) {
	            bNewLineCtrlSysmol = true;
	        } else {
	            m_iState = 1;
	        }
		} else {
			if((iHeight >> 24) == TTF_LF)
				bLF = true;
			if(bLF) {
				if(1 == m_iState) {
		            bNewLineCtrlSysmol = true;
		            m_iState = 3;
		        } else if(2 == m_iState) {
		            bNewLineCtrlSysmol = true;
		        } else {
		            m_iState = 2;
		        }
			} else {
			    if(1 == m_iState || 2 == m_iState) {
			        bNewLineCtrlSysmol = true;
			    }
			}
			
		}
		return bNewLineCtrlSysmol;
	}
	    
	private Size sizeOfEllipsis()
	{
		 // Width comes from the paint's current typeface and size; height comes from the first
		 // segment.
		 Size size = new Size();
		 int iWidth;
		 String szEllipsis = "...";
		 iWidth = (int)m_PaintRef.measureText(szEllipsis);
		 size.width = iWidth;
	
		 if(!m_vecDrawInfo.isEmpty())
			  size.height = m_vecDrawInfo.get(0).iTextHeight;
		 return size;
	}

	void drawEllipsis(
	    int iX, 
	    int iY, 
	    Canvas canvasRef)
	{
		// iY is a text baseline, as for Canvas.drawText.
		String str = "...";
		canvasRef.drawText(str, 0, 3, iX, iY, m_PaintRef);
	}
	    
	/**
	 * Works line by line in two phases. The scan phase counts characters and the tallest height of
	 * the current line and, after its break, of the next line. At the second break or at the end
	 * of text it moves iLoop back to the current line's start. The draw phase walks that line,
	 * switching segment styles and drawing if asked. When the line is used up, the next line's
	 * counts move in and scanning resumes past them. Returns the widest line and the summed line
	 * heights.
	 */
	private Size drawRichText(
	    String szText,
	    int iDrawTxtSize,
	    int iCharsNum,
	    int iX,
	    int iY,
	    int iWidth,
	    int iHeight,
	    boolean bOnlyMeasure) {
	    if(szText == null || szText.length() == 0)
	    	return new Size(0, 0);
	    Iterator<JTextDrawInfo> vecBegin = m_vecDrawInfo.iterator();
	    if(m_vecDrawInfo.isEmpty())
	        return new Size(0, 0);
	    
	    JTextDrawInfo curDrawInfo = vecBegin.next();
	
	    // Baseline offset from the first segment's height, applied to every line.
	    int iErrorHeight = curDrawInfo.iTextHeight - 2;
	    int iTxtWidth = 0;
	    int iTxtHeight = 0;
	
	    int iDrawInfoVecIdx = 0;
	    // Inclusive character range of the current segment; segments of 3 and 2 characters give
	    // 0..2, then 3..4.
	    int iCurInfoMinRang = 0;
	    int iCurInfoMaxRang = (curDrawInfo.iCharsLen - 1);
	    int iCurLineCharMaxHeight = 0;
	    int iNextLineCharMaxHeight = 0;
	    int iDrawX = iX;
	    int iDrawY = iY;
	    int iLoop = 0;
	    int iCurLinePreCalNum = 0;
	    int iNextLinePreCalNum = 0;
	    int iHasDrawNum = 0;
	    
	    boolean bPreCalFinish = false;
	    boolean bPreInCurLine = true;
	    boolean bHasCalEllipsis = false;
	
	    Typeface hOldFont = null;
	    
	    if(!bOnlyMeasure) {
	    	m_PaintRef.setColor(curDrawInfo.ttfRGB);
	    	m_PaintRef.setTypeface(curDrawInfo.hFont);
	    	m_PaintRef.setTextSize(curDrawInfo.iTextHeight);
	    }
	    
	    Canvas canvasRef = null;
	    if(!bOnlyMeasure) {
	    	canvasRef = new Canvas(m_BitmapRef);
	    	canvasRef.setDrawFilter(new PaintFlagsDrawFilter(0,
	                                             Paint.ANTI_ALIAS_FLAG));

	    	
	    }
	    
	    Size charSize;
	    int iCharHeight = 0;
	    int iNextCharsIndex = 0;
	    boolean bDrawEllipsis;
	    boolean bNewLineCtlSymbol;
	    boolean bNewLineFlag;
	    // Each call starts the newline scanner from a clean state.
	    m_iState = 0;
	    for(iLoop = 0; iLoop < iCharsNum;) {
	        charSize = m_pSizeBuf[iLoop];
	        if(!bPreCalFinish) {
	            bNewLineCtlSymbol = lastCharIsNewLineCtrlSysmol(charSize.height);
	            
	            // A line ends when this character would pass the width, when every remaining
	            // character is already counted, or at the end of a newline sequence.
	            if(charSize.width + iDrawX <= iWidth && (iHasDrawNum+iCurLinePreCalNum+iNextLinePreCalNum) < iCharsNum && false == bNewLineCtlSymbol ) {
	                bNewLineFlag = false;
	            } else {
	                bNewLineFlag = true;
	            }
	            if(bNewLineFlag) {
	                iDrawX = iX;
	                // The first break closes the current line, and characters after it count
	                // toward the next line. The second break moves iLoop back to the current
	                // line's start, and continue skips the bottom increment so it lands there
	                // exactly. With widths of 30 in a width of 100, "abcdefg" puts a-c on one
	                // line, breaks at d, breaks again at g, and gives iLoop = 6 - 3 - 3 = 0.
	                if(bPreInCurLine) {
	                    bPreInCurLine = false;
	                    iDrawY += iCurLineCharMaxHeight;
	                    //单独切割\r\n，\n保留向下
	                    if(3 == m_iState) {
	                        iCurLinePreCalNum++;
	                        iLoop++;
	                    }
	                } else {
	                    bPreCalFinish = true;
	                    iLoop = iLoop - iCurLinePreCalNum - iNextLinePreCalNum;
	                    bPreInCurLine = true;
	                    iDrawY -= iCurLineCharMaxHeight;
	                    
	                }
	                m_iState = 0;
	                continue;
	            }
	            
	            iCharHeight = charSize.height & 0x00ffffff;
	            if(bPreInCurLine) {
	                if(iCurLineCharMaxHeight < iCharHeight)
	                    iCurLineCharMaxHeight = iCharHeight;
	                    iCurLinePreCalNum++;
	            } else {
	                if(iNextLineCharMaxHeight < iCharHeight)
	                    iNextLineCharMaxHeight = iCharHeight;
	                    iNextLinePreCalNum++;
	            }
	            
	            // Every character is counted, so iLoop moves back one before the current line's
	            // start, and the bottom increment lands it on that start. In "abcdefg", after a-c
	            // are drawn, g ends the scan with 6 - 3 - 1 = 2, and the increment gives 3, which
	            // is 'd'.
	            if((iHasDrawNum+iCurLinePreCalNum+iNextLinePreCalNum) >= iCharsNum) {
	                iDrawX = iX;
	                    
	                iLoop = iLoop - iCurLinePreCalNum - iNextLinePreCalNum;
	                bPreCalFinish = true;
	                if(!bPreInCurLine)
	                    iDrawY -= iCurLineCharMaxHeight;
	                bPreInCurLine = true;
	                if(iDrawY <= 0) {
	                    iDrawY = iY;
	                }
	            } else {
            	    iDrawX += charSize.width;
	            }
	            
	        } else {
	            // When iLoop leaves the current segment's range, the previous or next segment's
	            // font, color and size take over. Stepping back from the first segment returns the
	            // sizes gathered so far.
	            if(iLoop < iCurInfoMinRang) {
	                if(iDrawInfoVecIdx == 0) {
	                    Size size = new Size(iTxtWidth, iTxtHeight);
	                    if(hOldFont != null) {
	                    	m_PaintRef.setTypeface(hOldFont);
	                    }
	                    return size;
	                }
	                iDrawInfoVecIdx--;
	                JTextDrawInfo prevDrawInfo = m_vecDrawInfo.elementAt(iDrawInfoVecIdx);
	                iCurInfoMinRang = iCurInfoMinRang - prevDrawInfo.iCharsLen - 1;
	                iCurInfoMaxRang = iCurInfoMinRang + prevDrawInfo.iCharsLen - 1;
	                if(!bOnlyMeasure)
	                {
	                	hOldFont = m_PaintRef.setTypeface(prevDrawInfo.hFont);
	                	m_PaintRef.setColor(prevDrawInfo.ttfRGB);
	                	m_PaintRef.setTextSize(prevDrawInfo.iTextHeight);
	                }
	            } else if(iLoop > iCurInfoMaxRang) {
	                if(iDrawInfoVecIdx == m_vecDrawInfo.size()) {
	                	if(hOldFont != null)
	                	{
	                		m_PaintRef.setTypeface(hOldFont);
	                	}
	                    return new Size(iTxtWidth, iTxtHeight);
	                }
	                iDrawInfoVecIdx++;
	                JTextDrawInfo nextDrawInfo = m_vecDrawInfo.elementAt(iDrawInfoVecIdx);
	                iCurInfoMinRang = iCurInfoMaxRang + 1;
	                iCurInfoMaxRang = iCurInfoMinRang + nextDrawInfo.iCharsLen - 1;
	                
	                if(!bOnlyMeasure)
	                {
	                	m_PaintRef.setColor(nextDrawInfo.ttfRGB);
	                	hOldFont = m_PaintRef.setTypeface(nextDrawInfo.hFont);
	                	m_PaintRef.setTextSize(nextDrawInfo.iTextHeight);
	                }
	            }
	            
	            //画出当前字符tCurInfo对应的字符
	            if(!bOnlyMeasure) {
	                bDrawEllipsis = false;
	                // The ellipsis goes on the last line that fits, which is the line after
	                // m_iLineOfText finished lines when that count equals m_iLineOfEllipsis - 1.
	                if(m_bNeedEllipsis && m_iLineOfEllipsis == m_iLineOfText + 1) {
	                    if(!bHasCalEllipsis) {
	                        m_EllipsisSize = sizeOfEllipsis();
	                    }
	                    // "..." replaces this character once at most three remain and either the
	                    // ellipsis would reach the width or this is the line's last character. The
	                    // rest of the line is counted as drawn, and iCurLinePreCalNum becomes 1 so
	                    // the decrement below ends the line. iDrawX is set so that, after the
	                    // width added below, it has advanced by the ellipsis width.
	                    if(iCurLinePreCalNum <= s_iMaxEllipsis
	                        && (m_EllipsisSize.width + iDrawX >= iWidth || 1 == iCurLinePreCalNum)) {
	                        drawEllipsis(iDrawX, iErrorHeight + iCurLineCharMaxHeight - m_EllipsisSize.height + iDrawY, canvasRef);
	                        iHasDrawNum--;
	                        iHasDrawNum +=iCurLinePreCalNum;
	                        iDrawX -= charSize.width;
	                        iDrawX += m_EllipsisSize.width;
	                        iCurLinePreCalNum = 1;
	                        bDrawEllipsis = true;
	                    }
	                }
	                if(!bDrawEllipsis) {
	                	// A character shorter than the line's tallest is shifted down by the
	                	// difference, so the characters on a line share a bottom edge.
	                	canvasRef.drawText(
	                			szText, 
	                			iNextCharsIndex,
	                			iNextCharsIndex + 1, 
	                			iDrawX, 
	                			iErrorHeight + iDrawY + (iCurLineCharMaxHeight - charSize.height), 
	                			m_PaintRef);
	                	iNextCharsIndex++;
	                }
	            }
	            
	            iHasDrawNum++;
	            iDrawX += charSize.width;
	            --iCurLinePreCalNum;
	            
	            // The line is finished, so the widest line and the total height are updated and
	            // the next line's counts become current.
	            if(0 == iCurLinePreCalNum) {  //请理缓存
	                //记录最宽的行，最后H是总的 H
	                if(iTxtWidth < iDrawX)
	                    iTxtWidth = iDrawX;
	                iTxtHeight += iCurLineCharMaxHeight;
	                
	                bPreCalFinish = false;
	                iDrawX = iX;
	                iDrawY += iCurLineCharMaxHeight;
	                iCurLinePreCalNum = iNextLinePreCalNum;
	                iNextLinePreCalNum = 0;
	                iCurLineCharMaxHeight = iNextLineCharMaxHeight;
	                iNextLineCharMaxHeight = 0;
	                
	                bPreInCurLine = false;
	                // Skips the next line, which was already scanned; with the bottom increment,
	                // iLoop lands on the first character not yet counted.
	                iLoop += iCurLinePreCalNum;
	                iDrawY += iCurLineCharMaxHeight;
	                // Nothing follows the next line, so iLoop and iDrawY move back to its start
	                // and it is drawn without another scan.
	                if(iLoop + 1 >= iCharsNum) {
	                    iLoop -= iCurLinePreCalNum;
	                    iDrawY -= iCurLineCharMaxHeight;
	                    bPreCalFinish = true;
	                }
	                m_iLineOfText++;
	                // Stops when the next line would not fit in iHeight, and marks the ellipsis
	                // unless iLoop + 1 has reached iCharsNum.
	                if(iTxtHeight + iCurLineCharMaxHeight > iHeight) {
	                    if(iLoop + 1 != iCharsNum) {
	                        m_iLineOfEllipsis = m_iLineOfText;
	                        m_bNeedEllipsis = true;
	                    }
	                    break;
	                }
	            }
	        }
	        iLoop++;
	    }
	    m_PaintRef.setTypeface(hOldFont);
	    
	    return new Size(iTxtWidth, iTxtHeight);
	}

	/**
	 * Smears the highest set bit of x - 1 into every lower bit, then adds 1, giving the smallest
	 * power of two at or above x. For example, 100 gives 99 = 0b1100011, which smears to 127 and
	 * returns 128; 128 stays 128; 1 gives 1; and 0 gives 0.
	 */
	private int ttfNextPOT(int x)
	{
		int n = x - 1;
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;
		
		return n + 1;
	}
}
