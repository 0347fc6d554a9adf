package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

public class RegionAddressBean extends BaseDataObject{
	public int provinceId;
	public int cityId;
	public int areaId;
	public String province;
	public String city;
	public String area;
	
	public static class RegionRes extends BaseResponse{
		public List<RegionAddressBean> rows;
	}
}
