package com.google.a.h.a;

import com.google.a.c.b_2;
import com.google.a.d_2;
import com.google.a.e_2;
import com.google.a.f_2;

import java.util.Map;

public final class e
{
	private final com.google.a.c.b.c a_4 = new com.google.a.c.b.c(com.google.a.c.b.a.e);
	
	/**
	 * Any failure on the first attempt leads to exactly one retry on the same parser. A successful
	 * retry is returned with new i(true) attached to the result.
	 */
	public com.google.a.c.e a(b_2 bits, Map<e_2, ?> hints)
		throws f_2, d_2
	{
		a parser;
		f_2 formatE = null;
		d_2 checksumE = null;
		
		parser = new a(bits);
		try
		{
			return a(parser, hints);
		}
		catch (f_2 fe)
		{
			formatE = fe;
		}
		catch (d_2 ce)
		{
			checksumE = ce;
		}
		
		// Re-read the matrix once more and retry; if that fails too, the first error is reported.
		try
		{
			parser.d();
			parser.a(true);
			parser.b();
			parser.a();
			parser.e();
			
			com.google.a.c.e result = a(parser, hints);
			result.a(new i(true));
			return result;
		}
		catch (f_2 | d_2 e)
		{
			if (formatE != null)
			{
				throw formatE;
			}
			if (checksumE != null)
			{
				throw checksumE;
			}
			throw e;
		}
	}
	
	/**
	 * Corrects each block, then joins only the data codewords of all blocks, in block order,
	 * before handing them to d.a.
	 */
	private com.google.a.c.e a(a parser, Map<e_2, ?> hints)
		throws f_2, d_2
	{
		j version = parser.b();
		f ecLevel = parser.a().a();
		
		byte[] codewords = parser.c();
		b[] dataBlocks = b.a(codewords, version, ecLevel);
		
		int totalBytes = 0;
		for (b dataBlock : dataBlocks)
		{
			totalBytes += dataBlock.a();
		}
		// Sized to the sum of data codewords only; error-correction codewords are not copied.
		byte[] resultBytes = new byte[totalBytes];
		int resultOffset = 0;
		
		// Error-correct each block and append its data codewords.
		for (b dataBlock : dataBlocks)
		{
			byte[] codewordBytes = dataBlock.b();
			int numDataCodewords = dataBlock.a();
			a(codewordBytes, numDataCodewords);
			for (int i = 0; i < numDataCodewords; i++)
			{
				resultBytes[resultOffset++] = codewordBytes[i];
			}
		}
		
		return d.a(resultBytes, version, ecLevel, hints);
	}
	
	/**
	 * Corrects in place, but writes back only the first numDataCodewords bytes. A failure in a_4.a
	 * is rethrown as d_2.
	 */
	private void a(byte[] codewordBytes, int numDataCodewords)
		throws d_2
	{
		int numCodewords = codewordBytes.length;
		int[] codewordsInts = new int[numCodewords];
		for (int i = 0; i < numCodewords; i++)
		{
			// Java bytes are signed, so the mask widens them to 0..255; for example, byte -1
			// becomes 255.
			codewordsInts[i] = codewordBytes[i] & 0xFF;
		}
		// Every byte after the data codewords counts as error correction; for example, 26 bytes
		// with 16 data gives 10.
		int numECCodewords = codewordBytes.length - numDataCodewords;
		try
		{
			a_4.a(codewordsInts, numECCodewords);
		}
		catch (com.google.a.c.b.d rse)
		{
			throw d_2.a();
		}
		
		for (int i = 0; i < numDataCodewords; i++)
		{
			codewordBytes[i] = (byte) codewordsInts[i];
		}
	}
}
