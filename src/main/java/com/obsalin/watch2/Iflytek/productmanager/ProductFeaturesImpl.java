/*
 * Looks up a product's feature set from a JSON array stored in projectCate.txt under
 * AppConst.ROOT_PATH. The file is read into one string, parsed by fastjson into ProductModel
 * objects, and searched for an entry whose factory and product types both match. The no-argument
 * overload takes the product type from the current watch in AppManager and pairs it with a fixed
 * factory type. Nothing is cached, so every call rereads and reparses the file.
 */
package com.obsalin.watch2.Iflytek.productmanager;

import com.alibaba.fastjson.JSON;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProductFeaturesImpl {
	/**
	 * Scans in file order and returns the first match, so a duplicate pair resolves to the earlier
	 * entry; null when nothing matches or parsing yields no list.
	 */
	public static ProductModel getProductModel(String factoryType,String productType) {
		String result = readDataFromSdcard(AppConst.ROOT_PATH+"/projectCate.txt");
		List<ProductModel> productModelList = parseToList(result);
		if(productModelList!=null) {
			for(int i=0;i<productModelList.size();i++) {
				ProductModel productModel = productModelList.get(i);
				if(productModel.getFactoryType().equals(factoryType)&&productModel.getProductType().equals(productType)) {
					return productModel;
				}
			}
			return null;
		}
		return null;
	}
	private static String readDataFromSdcard(String fileName) {
		// Stays empty when the file is missing or reading fails; lines are joined without
		// separators.
		String res = "";
		try {
			File urlFile = new File(fileName);
			if (urlFile.exists()) {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(urlFile), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				try {
					String line = null;
					while ((line = br.readLine()) != null) {
						res += line;
					}
				} finally {
					br.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	private static List<ProductModel> parseToList(String jsonObject) {
		List<ProductModel> productModelList = JSON.parseArray(jsonObject, ProductModel.class);
		return productModelList;
	}

	public static ProductModel getProductModel() {
		ProductModel productModel = null;
		WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
		// Without a selected watch the lookup is skipped and null is returned.
		if(currentWatchInfo!=null){
			String productType = currentWatchInfo.getProductType();
			productModel = getProductModel("yusun",productType);
		}
		return productModel;
	}
}
