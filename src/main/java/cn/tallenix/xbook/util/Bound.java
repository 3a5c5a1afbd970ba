package cn.tallenix.xbook.util;

/**
 * Adds a width and height to a Position. The string constructor parses "x,y,w,h" and turns missing
 * or non-numeric parts into 0, so "5,6" gives x 5, y 6, w 0, h 0.
 */
public class Bound extends Position {
	
	public final int w;
	public final int h;
	
	public Bound(int x,int y) {
		super(x,y);
		this.w = 0;
		this.h = 0;
	}
	
	public Bound(int x,int y,int w,int h) {
		super(x,y);
		this.w = w;
		this.h = h;
	}
	
	public Bound(String boundString) {
		int[] v = new int[] {0,0,0,0};
		
		if(boundString != null && !"".equals(boundString)){
			String[] bArray = boundString.split(",");
			for(int i=0;i<bArray.length;i++)
				v[i] = StringUtil.toInt(bArray[i], 0);
		}
		
		super.x = v[0];
		super.y = v[1];
		this.w = v[2];
		this.h = v[3];
	}
}
