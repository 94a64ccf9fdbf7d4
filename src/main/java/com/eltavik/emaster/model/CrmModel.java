/*
 * Process-wide store for CRM record lists (addresses, chances, clients, contracts, market
 * activities, rivals, products, orders) plus one id-to-object map spanning all of them. Callers
 * get the shared instance through getmodel, then fill lists through the add methods, which also
 * write to the map. getmap builds the map from the lists only while it is empty. The clear methods
 * and setters replace lists without touching the map. setListHasData adjusts a pull-to-refresh
 * list's scroll loading.
 */
package com.eltavik.emaster.model;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmModel {

	private CrmModel() {
	}

	/**
	 * Created eagerly; setC can replace it, after which getmodel and getC both return the new
	 * instance.
	 */
	static CrmModel c = new CrmModel();

	public static CrmModel getmodel() {
		return c;
	}

	private List<ContractModel> Contractlist = new ArrayList<ContractModel>();
	private List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	private List<Crm_Chance_Model> chancelist = new ArrayList<Crm_Chance_Model>();
	private List<Client> clientlist = new ArrayList<Client>();
	private List<ContractModel> Marketlist = new ArrayList<ContractModel>();
	private List<ContractModel> Ravillist = new ArrayList<ContractModel>();
	private List<Crm_Product_Model> Produstlist = new ArrayList<Crm_Product_Model>();
	private List<Crm_Order_Model> Ordertlist = new ArrayList<Crm_Order_Model>();
	/**
	 * All eight lists share one key space here, so an id present in two lists maps to whichever
	 * object was put last.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public List<ContractModel> getContractlist() {
		return Contractlist;
	}

	/**
	 * Like the other setters, this swaps the list without touching map, so map may still hold
	 * objects that are no longer in any list.
	 */
	public void setContractlist(List<ContractModel> contractlist) {
		Contractlist = contractlist;
	}

	public List<Crm_address_model> getAddresslist() {
		return addresslist;
	}

	public void setAddresslist(List<Crm_address_model> addresslist) {
		this.addresslist = addresslist;
	}

	public List<Client> getClientlist() {
		return clientlist;
	}

	public void setClientlist(List<Client> clientlist) {
		this.clientlist = clientlist;
	}

	public List<ContractModel> getMarketlist() {
		return Marketlist;
	}

	public void setMarketlist(List<ContractModel> marketlist) {
		Marketlist = marketlist;
	}

	public List<ContractModel> getRavillist() {
		return Ravillist;
	}

	public void setRavillist(List<ContractModel> ravillist) {
		Ravillist = ravillist;
	}

	public static CrmModel getC() {
		return c;
	}

	public static void setC(CrmModel c) {
		CrmModel.c = c;
	}

	public List<Crm_Order_Model> getOrdertlist() {
		return Ordertlist;
	}

	/**
	 * Each clear method gives its field a fresh empty list; entries already in map stay there.
	 */
	public void clearChaceList() {
		chancelist = new ArrayList<Crm_Chance_Model>();
		chancelist.clear();
	}

	public List<Crm_Product_Model> getProdustlist() {
		return Produstlist;
	}

	public void setProdustlist(List<Crm_Product_Model> produstlist) {
		Produstlist = produstlist;
	}

	public List<Crm_Chance_Model> getChancelist() {
		return chancelist;
	}

	public void setChancelist(List<Crm_Chance_Model> chancelist) {
		this.chancelist = chancelist;
	}

	public void clearClientList() {
		clientlist = new ArrayList<Client>();
		clientlist.clear();
	}

	public void clearAddressList() {
		addresslist = new ArrayList<Crm_address_model>();
		addresslist.clear();
	}

	public void clearContractList() {
		Contractlist = new ArrayList<ContractModel>();
		Contractlist.clear();
	}

	public void clearRavilList() {
		Ravillist = new ArrayList<ContractModel>();
		Ravillist.clear();
	}

	public void clearActivityList() {
		Marketlist = new ArrayList<ContractModel>();
		Marketlist.clear();
	}

	public void clearProductList() {
		Produstlist = new ArrayList<Crm_Product_Model>();
		Produstlist.clear();
	}

	public void clearOrderList() {
		Ordertlist = new ArrayList<Crm_Order_Model>();
		Ordertlist.clear();
	}

	/**
	 * Built lazily only while map is empty; once any entry exists, later changes reach map only
	 * through the add methods. Lists are scanned in the order address, chance, client, contract,
	 * market, ravil, product, order, so on a shared id the later list wins.
	 */
	public Map<String, Object> getmap() {
		if (map.size() == 0) {
			for (int i = 0; i < getAddresslist().size(); i++)
				map.put(getAddresslist().get(i).getId(), getAddresslist().get(i));

			for (int i = 0; i < getChancelist().size(); i++)
				map.put(getChancelist().get(i).getId(), getChancelist().get(i));

			for (int i = 0; i < getClientlist().size(); i++)
				map.put(getClientlist().get(i).getId(), getClientlist().get(i));

			for (int i = 0; i < getContractlist().size(); i++)
				map.put(getContractlist().get(i).getId(), getContractlist().get(i));

			for (int i = 0; i < getMarketlist().size(); i++)
				map.put(getMarketlist().get(i).getId(), getMarketlist().get(i));

			for (int i = 0; i < getRavillist().size(); i++)
				map.put(getRavillist().get(i).getId(), getRavillist().get(i));

			for (int i = 0; i < getProdustlist().size(); i++)
				map.put(getProdustlist().get(i).getId(), getProdustlist().get(i));

			for (int i = 0; i < getOrdertlist().size(); i++)
				map.put(getOrdertlist().get(i).getId(), getOrdertlist().get(i));

		}

		return map;
	}

	/**
	 * Puts every address again, not just the new ones; the map ends the same as if only the added
	 * items were put.
	 */
	public void addaddresslist(List<Crm_address_model> list) {

		addresslist.addAll(list);

		for (int i = 0; i < getAddresslist().size(); i++)
			map.put(getAddresslist().get(i).getId(), getAddresslist().get(i));

	}

	public void addaddresslist(Crm_address_model m) {

		addresslist.add(m);

		map.put(m.getId(), m);

	}

	/**
	 * Each add method appends to its list and records each new item in map under its id,
	 * overwriting any earlier object with that id.
	 */
	public void addclient(List<Client> list) {

		clientlist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addclient(Client m) {

		clientlist.add(m);
		map.put(m.getId(), m);

	}

	public void addchance(List<Crm_Chance_Model> list) {

		chancelist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addchance(Crm_Chance_Model m) {

		chancelist.add(m);
		map.put(m.getId(), m);

	}

	public void addcontract(List<ContractModel> list) {

		Contractlist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addcontract(ContractModel m) {

		Contractlist.add(m);
		map.put(m.getId(), m);

	}

	public void addactivity(List<ContractModel> list) {

		Marketlist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addactivity(ContractModel m) {

		Marketlist.add(m);
		map.put(m.getId(), m);

	}

	public void addRavils(List<ContractModel> list) {

		Ravillist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addRavils(ContractModel m) {

		Ravillist.add(m);
		map.put(m.getId(), m);

	}

	public void addProduct(List<Crm_Product_Model> list) {

		Produstlist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addProduct(Crm_Product_Model m) {

		Produstlist.add(m);
		map.put(m.getId(), m);

	}

	public void addOrder(List<Crm_Order_Model> list) {

		Ordertlist.addAll(list);

		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i).getId(), list.get(i));

	}

	public void addOrder(Crm_Order_Model m) {

		Ordertlist.add(m);
		map.put(m.getId(), m);

	}

	/**
	 * The final state always equals has: enabled with has false turns loading off, disabled takes
	 * has directly, and enabled with has true stays on.
	 */
	public void setListHasData(PullToRefreshListView list, boolean has) {

		System.out.println(list.isScrollLoadEnabled() + "**" + has);

		if (list.isScrollLoadEnabled()) {
			if (!has) {
				list.setScrollLoadEnabled(has);
			}
		} else {
			list.setScrollLoadEnabled(has);
		}

	}
}
