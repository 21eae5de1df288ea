/*
 * Holds the list of UnionCardDao records that Gson reads from the JSON key "Card", with a getter,
 * a setter and a printable form.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnionInfoDao extends BaseDao {
	
	@SerializedName("Card")
    ArrayList<UnionCardDao> Card;

	
	public ArrayList<UnionCardDao> getCard() {
		return Card;
	}

	public void setCard(ArrayList<UnionCardDao> card) {
		Card = card;
	}

	@Override
	public String toString() {
		return "UnionInfoDao{Card=" + Card + "}";
	}

}
