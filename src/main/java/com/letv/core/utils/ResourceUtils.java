/*
 * Resolves theme attributes of the given Context into resource ids, colors, strings, pixel sizes
 * and drawables, and classifies a resource id by its type name. Each attribute reader builds a
 * one-element attribute array, reads index 0, then recycles the TypedArray before returning. Type
 * classification maps the framework's type name onto ResourceTypeEnum.
 */
package com.letv.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
	
	/**
	 * 资源类型
	 *
	 */
	public enum ResourceTypeEnum{
		
		/**
		 * OTHERS carries an empty name and also serves as the fallback for unmatched names.
		 */
		STRING("string"),DRAWABLE("drawable"),COLOR("color"),ATTR("attr"),OTHERS("");
		
		private String typeName;
		
		private ResourceTypeEnum(String typeName) {
			this.typeName = typeName;
		}
		
		/**
		 * Linear scan over every constant; a null or unknown name matches nothing and yields
		 * OTHERS.
		 */
		public static ResourceTypeEnum getByTypeName(String typeName){
			for(ResourceTypeEnum type : values()){
				if(type.typeName.equals(typeName)){
					return type;
				}
			}
			return OTHERS;
		}
		
	}
	
	/**
	 * 获取ATTR属性的ID
	 * @param context
	 * @param attrId
	 * @return
	 */
	public static int getResourceIdByAttrId(Context context , int attrId){
		// Index 0 is the only attribute requested; 0 is returned when the attribute does not
		// resolve to a resource.
		TypedArray tmpTypeArray = context.obtainStyledAttributes(
				new int[] { attrId });
		int resId = tmpTypeArray.getResourceId(0, 0);
		// Recycle only after the value is read, since the array must not be used afterwards.
		tmpTypeArray.recycle();
		return resId;
	}

	public static int getAttrColor(Context context , int attrId){
		TypedArray tmpTypeArray = context.obtainStyledAttributes(
				new int[] { attrId });
		// Unset or unresolvable attributes fall back to Color.BLACK.
		int color = tmpTypeArray.getColor(0, Color.BLACK);
		tmpTypeArray.recycle();
		return color;
	}
	
	public static String getAttrString(Context context , int attrId){
		TypedArray tmpTypeArray = context.obtainStyledAttributes(
				new int[] { attrId });
		String str = tmpTypeArray.getString(0);
		tmpTypeArray.recycle();
		return str;
	}
	
	public static int getAttrDimension(Context context , int attrId){
		TypedArray tmpTypeArray = context.obtainStyledAttributes(
				new int[] { attrId });
		// Converted to whole pixels; 0 when unresolved.
		int dimension = tmpTypeArray.getDimensionPixelSize(0, 0);
		tmpTypeArray.recycle();
		return dimension;
	}
	
	public static Drawable getAttrDrawable(Context context , int attrId){
		TypedArray tmpTypeArray = context.obtainStyledAttributes(
				new int[] { attrId });
		Drawable drawable = tmpTypeArray.getDrawable(0);
		tmpTypeArray.recycle();
		return drawable;
	}

	/**
	 * 获取资源类型
	 * @param context
	 * @param resId
	 * @return
	 */
	public static ResourceTypeEnum getResourceType(Context context, int resId) {
		// Unknown ids make getResourceTypeName throw Resources.NotFoundException.
		final String typeName = context.getResources().getResourceTypeName(resId);
		return ResourceTypeEnum.getByTypeName(typeName);
	}
	
	public static boolean isAttr(Context context , int resId){
		ResourceTypeEnum type = getResourceType(context, resId);
		if(type == ResourceTypeEnum.ATTR){
			return true;
		}
		return false;
	}
	


}
