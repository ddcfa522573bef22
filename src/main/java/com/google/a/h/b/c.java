package com.google.a.h.b;

import com.google.a.c.b_2;
import com.google.a.c.g;
import com.google.a.c.k;
import com.google.a.e_2;
import com.google.a.f_2;
import com.google.a.h.a.j;
import com.google.a.i;
import com.google.a.o;
import com.google.a.p;

import java.util.Map;

public class c
{
	private final b_2 a_4;
	private p b;
	
	public c(b_2 image)
	{
		this.a_4 = image;
	}
	
	/**
	 * Any callback from hints is kept in b and passed to both e and the alignment finder.
	 */
	public final g a(Map<e_2, ?> hints)
		throws f_2, i
	{
		b =
			hints == null ? null : (p) hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
		
		e finder = new e(a_4, b);
		f info = finder.a(hints);
		
		return a(info);
	}
	
	protected final g a(f info)
		throws f_2, i
	{
		
		d topLeft = info.b();
		d topRight = info.c();
		d bottomLeft = info.a();
		
		float moduleSize = a(topLeft, topRight, bottomLeft);
		// A module smaller than one pixel is rejected.
		if (moduleSize < 1.0f)
		{
			throw i.a();
		}
		
		int dimension = a(topLeft, topRight, bottomLeft, moduleSize);
		j provisionalVersion = j.a(dimension);
		int modulesBetweenFPCenters = provisionalVersion.d() - 7;
		
		a alignmentPattern = null;
		if (provisionalVersion.b().length > 0)
		{
			
			// Completes the parallelogram to estimate the fourth corner: topRight - topLeft +
			// bottomLeft.
			float bottomRightX = topRight.a() - topLeft.a() + bottomLeft.a();
			float bottomRightY = topRight.b() - topLeft.b() + bottomLeft.b();
			
			// The estimate sits this fraction of the way from topLeft toward that corner; with 18
			// modules between centres it is 1 - 3/18 ≈ 0.83.
			float correctionToTopLeft = 1.0f - 3.0f / (float) modulesBetweenFPCenters;
			int estAlignmentX = (int) (topLeft.a() + correctionToTopLeft * (bottomRightX - topLeft.a()));
			int estAlignmentY = (int) (topLeft.b() + correctionToTopLeft * (bottomRightY - topLeft.b()));
			
			// Search ever larger regions until an alignment pattern is found.
			for (int i = 4; i <= 16; i <<= 1)
			{
				try
				{
					alignmentPattern = a(moduleSize, estAlignmentX, estAlignmentY, (float) i);
					break;
				}
				catch (i re)
				{
					// not found in this region, try a larger one
				}
			}
		}
		
		k transform = a(topLeft, topRight, bottomLeft, alignmentPattern, dimension);
		
		b_2 bits = a(a_4, transform, dimension);
		
		o[] points;
		if (alignmentPattern == null)
		{
			points = new o[] { bottomLeft, topLeft, topRight };
		}
		else
		{
			points = new o[] { bottomLeft, topLeft, topRight, alignmentPattern };
		}
		return new g(bits, points);
	}
	
	/**
	 * Maps grid coordinates to image points, with the three corner centres 3.5 modules in from the
	 * edges. For dimension 25 they sit at 3.5 and 21.5; with an alignment pattern the fourth
	 * source point is 18.5.
	 */
	private static k a(o topLeft,
			o topRight,
			o bottomLeft,
			o alignmentPattern,
			int dimension)
	{
		float dimMinusThree = (float) dimension - 3.5f;
		float bottomRightX;
		float bottomRightY;
		float sourceBottomRightX;
		float sourceBottomRightY;
		if (alignmentPattern != null)
		{
			bottomRightX = alignmentPattern.a();
			bottomRightY = alignmentPattern.b();
			sourceBottomRightX = sourceBottomRightY = dimMinusThree - 3.0f;
		}
		else
		{
			bottomRightX = (topRight.a() - topLeft.a()) + bottomLeft.a();
			bottomRightY = (topRight.b() - topLeft.b()) + bottomLeft.b();
			sourceBottomRightX = sourceBottomRightY = dimMinusThree;
		}
		
		return k.a(3.5f,
			3.5f,
			dimMinusThree,
			3.5f,
			sourceBottomRightX,
			sourceBottomRightY,
			3.5f,
			dimMinusThree,
			topLeft.a(),
			topLeft.b(),
			topRight.a(),
			topRight.b(),
			bottomRightX,
			bottomRightY,
			bottomLeft.a(),
			bottomLeft.b());
	}
	
	private static b_2 a(b_2 image, k transform, int dimension)
	{
		
		com.google.a.c.i sampler = com.google.a.c.i.a();
		return sampler.a(image, dimension, dimension, transform);
	}
	
	private static int a(o topLeft,
			o topRight,
			o bottomLeft,
			float moduleSize)
		throws i
	{
		int tltrCentersDimension = com.google.a.c.a.a.a(o.a(topLeft, topRight) / moduleSize);
		int tlblCentersDimension = com.google.a.c.a.a.a(o.a(topLeft, bottomLeft) / moduleSize);
		// Adds 7 because each centre lies 3.5 modules inside its edge; distances of 18 and 18 give
		// 25. The average uses integer division.
		int dimension = ((tltrCentersDimension + tlblCentersDimension) / 2) + 7;
		// Snap to a size of the form 4n + 1; 4n + 3 is rejected.
		switch (dimension & 0x03)
		{
			
		// For example, 24 becomes 25, 26 becomes 25, and 27 is rejected.
		case 0:
			dimension++;
			break;
		
		case 2:
			dimension--;
			break;
		
		case 3:
			throw i.a();
		
		default:
			break;
		}
		return dimension;
	}
	
	protected final float a(o topLeft, o topRight, o bottomLeft)
	{
		return (a(topLeft, topRight) + a(topLeft, bottomLeft)) / 2.0f;
	}
	
	/**
	 * Each run spans two patterns of 7 modules, hence 14. If one direction yields NaN, the other
	 * run is divided by 7 alone.
	 */
	private float a(o topLeft, o topRight)
	{
		float size = 0.0f;
		
		float sizeExclToTR = a((int) topLeft.a(),
			(int) topLeft.b(),
			(int) topRight.a(),
			(int) topRight.b());
		
		float sizeExclToTL = a((int) topRight.a(),
			(int) topRight.b(),
			(int) topLeft.a(),
			(int) topLeft.b());
		
		if (Float.isNaN(sizeExclToTR)) return sizeExclToTL / 7.0f;
		if (Float.isNaN(sizeExclToTL)) return sizeExclToTR / 7.0f;
		size = sizeExclToTR + sizeExclToTL;
		
		return size / 14.0f;
	}
	
	/**
	 * Measures toward the target and in the mirrored direction, then subtracts 1 so the shared
	 * start pixel counts once.
	 */
	private float a(int fromX, int fromY, int toX, int toY)
	{
		
		float result = b(fromX, fromY, toX, toY);
		
		// Mirror the line through the start point, clipped to the image bounds.
		float scale = 1.0f;
		int otherToX = fromX - (toX - fromX);
		if (otherToX < 0)
		{
			// For example, fromX 10 and toX 30 give otherToX -10 and a scale of 0.5, so the Y
			// offset is halved as well.
			scale = (float) fromX / (float) (fromX - otherToX);
			otherToX = 0;
		}
		else if (otherToX >= a_4.e())
		{
			scale = (float) (a_4.e() - 1 - fromX) / (float) (otherToX - fromX);
			otherToX = a_4.e() - 1;
		}
		int otherToY = (int) (fromY - (toY - fromY) * scale);
		
		scale = 1.0f;
		if (otherToY < 0)
		{
			scale = (float) fromY / (float) (fromY - otherToY);
			otherToY = 0;
		}
		else if (otherToY >= a_4.f())
		{
			scale = (float) (a_4.f() - 1 - fromY) / (float) (otherToY - fromY);
			otherToY = a_4.f() - 1;
		}
		otherToX = (int) (fromX + (otherToX - fromX) * scale);
		
		result += b(fromX, fromY, otherToX, otherToY);
		
		return result - 1.0f;
	}
	
	/**
	 * Returns the distance to where a_4.a turns false, then true, then false again. If the line
	 * ends right after the second change, the point one step past the end is used. Fewer changes
	 * give NaN.
	 */
	private float b(int fromX, int fromY, int toX, int toY)
	{
		
		// Swapping axes on steep lines keeps x stepping by exactly one per iteration.
		boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
		if (steep)
		{
			int temp = fromX;
			fromX = fromY;
			fromY = temp;
			temp = toX;
			toX = toY;
			toY = temp;
		}
		
		int dx = Math.abs(toX - fromX);
		int dy = Math.abs(toY - fromY);
		int error = -dx / 2;
		int xstep = fromX < toX ? 1 : -1;
		int ystep = fromY < toY ? 1 : -1;
		
		int state = 0;
		int xLimit = toX + xstep;
		for (int x = fromX, y = fromY; x != xLimit; x += xstep)
		{
			int realX = steep ? y : x;
			int realY = steep ? x : y;
			
			if ((state == 1) == a_4.a(realX, realY))
			{
				if (state == 2)
				{
					return com.google.a.c.a.a.a(x, y, fromX, fromY);
				}
				state++;
			}
			
			error += dy;
			if (error > 0)
			{
				if (y == toY)
				{
					break;
				}
				y += ystep;
				error -= dx;
			}
		}
		
		if (state == 2)
		{
			return com.google.a.c.a.a.a(toX + xstep, toY, fromX, fromY);
		}
		
		return Float.NaN;
	}
	
	protected final a a(float overallEstModuleSize,
			int estAlignmentX,
			int estAlignmentY,
			float allowanceFactor)
		throws i
	{
		
		// The region reaches allowanceFactor module sizes each way, clipped to the image. It is
		// rejected if either axis is narrower than 3 module sizes.
		int allowance = (int) (allowanceFactor * overallEstModuleSize);
		int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
		int alignmentAreaRightX = Math.min(a_4.e() - 1, estAlignmentX + allowance);
		if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3)
		{
			throw i.a();
		}
		
		int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
		int alignmentAreaBottomY = Math.min(a_4.f() - 1, estAlignmentY + allowance);
		if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3)
		{
			throw i.a();
		}
		
		b alignmentFinder =
			new b(a_4,
				alignmentAreaLeftX,
				alignmentAreaTopY,
				alignmentAreaRightX - alignmentAreaLeftX,
				alignmentAreaBottomY - alignmentAreaTopY,
				overallEstModuleSize,
				b);
		return alignmentFinder.a();
	}
}
