/*
 * Converts numbers to and from little-endian byte arrays, and turns CP949 Korean text into UTF-16
 * using Common.cp949Arr, which is read as 4-byte entries of two CP949 bytes followed by two UTF-16
 * bytes. bytesToKorean scans that table in order. convertKoreanToUnicode first loads it, then
 * binary-searches it, which needs the entries sorted by CP949 code, and rewrites fields of song
 * records in place using the offsets in Constant.
 */
package kris.app.kod.util;

import java.io.UnsupportedEncodingException;

public class Convert {
	
	/**
	 * Masking keeps the result in 0 to 255, so -1 becomes 255.
	 */
	public static int byteToInt(byte b) {  
	    return b & 0xff;  
	} 
	
	/**
	 * The lowest byte goes first: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, which
	 * byteConvertInt reads back.
	 */
	public static byte[] intToBytes( int num ) 
    {  
            byte[] b = new byte[4];   
            for (int i = 0; i < 4; i++) {   
                    b[i] = (byte) (num >>> (i*8));   
            }   
            return b;  
    } 
	
	public static byte[] shortToBytes( short num ) 
    {  
            byte[] b = new byte[2];   
            for (int i = 0; i < 2; i++) {   
                    b[i] = (byte) (num >>> (i*8));   
            }   
            return b;  
    } 
	
	/**
	 * Each byte is masked before shifting, so a negative byte cannot sign-extend over the higher
	 * bytes.
	 */
	public static int byteConvertInt(byte[] b,int i) 
	{    
	    int s0 = b[0+i] & 0xff;
	    int s1 = b[1+i] & 0xff;    
	    int s2 = b[2+i] & 0xff;  
	    int s3 =b[3+i] & 0xff;    
	    s1 <<= 8;    
	    s2 <<= 16;    
	    s3 <<= 24;    
	    s0 = s0 | s1 | s2 | s3;    
	    return s0;  
	    }
	/**
	 * The values are longs before shifting, because an int shift of 32 or more wraps its shift
	 * distance.
	 */
	public static long byteConvertInt64(byte[] b) 
	{    
	    long s0 = b[0] & 0xff;
	    long s1 = b[1] & 0xff;    
	    long s2 = b[2] & 0xff;  
	    long s3 =b[3] & 0xff;   
	    long s4 = b[4] & 0xff;
	    long s5 = b[5] & 0xff;    
	    long s6 = b[6] & 0xff;  
	    long s7 = b[7] & 0xff; 
	  
	    s1 <<= 8;    
	    s2 <<= 16;    
	    s3 <<= 24;
	    s4 <<= 32;    
	    s5 <<= 40;    
	    s6 <<= 48;    
	    s7 <<= 56;    
	    s0 = s0 | s1 | s2 | s3|s4 | s5 | s6 | s7;    
	    return s0;  
	    }
	/**
	 * Assembles the raw bits little-endian and reinterprets them with Double.longBitsToDouble; an
	 * array of fewer than eight bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static double byteConvertDouble(byte[] byts) {
		int count = 0;
		byte[] tmpt = new byte[8];
		for (int i = 0; i < 8; i++) {
			tmpt[count] = byts[i];
			count++;
		}
		long accum = 0;

		int i = 0;

		for (int shiftBy = 0; shiftBy < 64; shiftBy += 8)

		{

			accum |= ((long) (tmpt[i] & 0xff)) << shiftBy;

			i++;

		}

		return Double.longBitsToDouble(accum);

	}
    
    
    /**
     * Returns null until Common.cp949Arr is loaded. Java bytes are signed, so every byte from 0x80
     * up starts a two-byte CP949 pair. The output is big-endian UTF-16, which the unicode charset
     * decodes as big-endian when no byte-order mark is present.
     */
    public static String bytesToKorean(byte[] buffer) //将CP949字节转化为Unicode
    {
    	String ret=null;
    	if(Common.cp949Arr!=null)
    	{	
    		byte[] data=new byte[buffer.length*2];
    		int id=0;
    		
    		int length=buffer.length;
    		while(length>0)
    		{
    			if(buffer[length-1]==' ')
    			{
    				--length;
    				continue;
    			}
    			break;
    		}
    		
    		for(int i=0;i<length;)
    		{
    			if(buffer[i]>=0&&buffer[i]<=0x7f)
    			{
    				data[id++]=0;
    				data[id++]=buffer[i++];
    			}
    			else
    			{
    				for(int j=0;j<Common.cp949Arr.length;j+=4)
        			{
    			    	// A pair missing from the table writes nothing but still skips two bytes,
    			    	// so that character is dropped.
    			    	if(buffer[i]==Common.cp949Arr[j]&&buffer[i+1]==Common.cp949Arr[j+1])
    			    	{
    			    		data[id++]=Common.cp949Arr[j+2];
    			    		data[id++]=Common.cp949Arr[j+3];
    		    			break;
    			    	}
        			}
    			    i+=2;
    			}
    		}
    		try {
    			ret=new String(data,0,id,"unicode");
    		} catch (UnsupportedEncodingException e) {
    		    e.printStackTrace();
    	    }
    	}
    	return ret;
    }
    
    
    /**
     * The loop stops at the first mismatch, and a len of 0 gives true.
     */
    public static boolean isEqualBytes(byte[] b1,int off1,byte[] b2,int off2,int len) //比较两个字节序列是否相等
    {
    	int i=0;
    	while(i<len)
    	{
    		if(b1[off1+i]==b2[off2+i])i++;
    		else break;
    	}
    	return i==len;
    }
    
    
    public static void convertKoreanToUnicode(byte[] buf)
    {
    	byte[] data=new byte[20];
    	Common.getInstance(null).readCP949();
    	
		for(int k=0;k<buf.length/Constant.SONG_ITEM_SIZE;++k)
		{
			// Only records whose language byte equals LANGUAGE_KOREAN are rewritten, and the loop
			// never reaches a trailing partial record.
			if(buf[k*Constant.SONG_ITEM_SIZE+Constant.LANGUAGE_IDX]!= Constant.LANGUAGE_KOREAN)continue;
			int t=k*Constant.SONG_ITEM_SIZE+Constant.SONGNAME_IDX,j,id=0;
			int fieldSize=Constant.SONGNAME_SIZE;
			int length=fieldSize;
			while(length>0)
			{
				if(buf[t+length-1]==' ')
				{
					--length;
					continue;
				}
				break;
			}
					
			// Output is capped at the field width, since it goes back into the same field at two
			// bytes per character, so a name of 12 ASCII letters keeps only 10.
			for(int i=t;i-t<length;)
			{
				if(buf[i]>=0&&buf[i]<=0x7f)
				{
					data[id++]=0;
					data[id++]=buf[i];
					if(id>=fieldSize)break;
					i++;
				}
				else
				{
					// When the key is absent, m ends wherever the range closed, and that entry's
					// bytes are written anyway.
					int m=0,n=Common.cp949Arr.length/4-1,key=((buf[i]&0xff)<<8)|(buf[i+1]&0xff);
					while(m<n)
					{
						int x=((Common.cp949Arr[((m+n)/2)*4]&0xff)<<8)|(Common.cp949Arr[((m+n)/2)*4+1]&0xff);
						if(key==x)
						{
							m=(m+n)/2;
							break;
						}
						else if(key<x)n=(m+n)/2-1;
						else m=(m+n)/2+1;
					}
					data[id++]=Common.cp949Arr[4*m+2];
					data[id++]=Common.cp949Arr[4*m+3];
					if(id>=fieldSize)break;
				    i+=2;
				}
			}
			
			// Everything past the converted bytes is zero-filled: "AB" plus 18 spaces becomes 0,
			// 'A', 0, 'B' followed by 16 zeros.
			for(j=0;j<fieldSize;++j)
			{
				if(j<id)buf[t+j]=data[j];
				else buf[t+j]=0;
			}
			
			// The singer field repeats the same steps with a 10-byte cap, reusing data once id is
			// reset.
			t=k*Constant.SONG_ITEM_SIZE+Constant.SINGER_IDX;
			length=Constant.SINGER_SIZE;
			id=0;
			
			fieldSize=length;
			while(length>0)
			{
				if(buf[t+length-1]==' ')
				{
					--length;
					continue;
				}
				break;
			}
			
			for(int i=t;i-t<length;)
			{
				if(buf[i]>=0&&buf[i]<=0x7f)
				{
					data[id++]=0;
					data[id++]=buf[i];
					if(id>=fieldSize)break;
					i++;
				}
				else
				{
					int m=0,n=Common.cp949Arr.length/4-1,key=((buf[i]&0xff)<<8)|(buf[i+1]&0xff);
					while(m<n)
					{
						int x=((Common.cp949Arr[((m+n)/2)*4]&0xff)<<8)|(Common.cp949Arr[((m+n)/2)*4+1]&0xff);
						if(key==x)
						{
							m=(m+n)/2;
							break;
						}
						else if(key<x)n=(m+n)/2-1;
						else m=(m+n)/2+1;
					}
					data[id++]=Common.cp949Arr[4*m+2];
					data[id++]=Common.cp949Arr[4*m+3];
					if(id>=fieldSize)break;
				    i+=2;
				}
			}

			for(j=0;j<fieldSize;++j)
			{
				if(j<id)buf[t+j]=data[j];
				else buf[t+j]=0;
			}
		}

    }   
}
