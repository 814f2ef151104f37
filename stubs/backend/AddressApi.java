// Stand-in for the app's own backend: each account's saved addresses, part of the orders module (see Backend, OrderApi).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressApi {

	/** A saved address, named as UserAddressInfo. */
	public static class Address {
		public long id;
		public String name;
		public String tel;
		public String addressArea;
		public String addressDetail;
		public String addressAccurate;
		public double lat;
		public double lng;
		public String adcode;
		/** 1 the default (sender) address */
		public int isDefault;
		/** "from" or "to" */
		public String type;
		public long userId;
	}

	private final Backend backend;
	private final Gson gson = new Gson();
	private long nextId = 1;

	public final List<Address> addresses = new ArrayList<Address>();

	AddressApi(Backend b) {
		this.backend = b;
	}

	void register(Map<String, Api.Handler> endpoints) {
		endpoints.put("getMyAddressList", this::getMyAddressList);
		endpoints.put("addAddress", this::addAddress);
		endpoints.put("modifyAddress", this::modifyAddress);
		endpoints.put("setDefAddress", this::setDefAddress);
		endpoints.put("deleteAddress", this::deleteAddress);
		endpoints.put("getMyDefAddress", this::getMyDefAddress);
	}

	private Address find(Store.User u, long id) {
		for (Address a : addresses) {
			if (a.id == id && a.userId == u.id) {
				return a;
			}
		}
		return null;
	}

	/** {curPage, size, filterStr, type}: the user's addresses of that type holding the filter, newest first. */
	private JsonObject getMyAddressList(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		JsonObject in = call.json();
		String type = OrderApi.str(in, "type");
		String filter = OrderApi.str(in, "filterStr");
		List<Address> rows = new ArrayList<Address>();
		for (int i = addresses.size() - 1; i >= 0; i--) {
			Address a = addresses.get(i);
			if (a.userId == u.id && (type == null || type.equals(a.type)) && (filter == null
					|| (a.name + " " + a.tel + " " + a.addressArea + a.addressDetail + a.addressAccurate).contains(filter))) {
				rows.add(a);
			}
		}
		return backend.orders.page(rows, in);
	}

	private JsonObject addAddress(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Address a = gson.fromJson(call.json(), Address.class);
		a.id = nextId++;
		a.userId = u.id;
		addresses.add(a);
		return Api.ok(gson.toJsonTree(a.id));
	}

	private JsonObject modifyAddress(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Address a = gson.fromJson(call.json(), Address.class);
		Address old = find(u, a.id);
		if (old == null) {
			return Api.fail("50001", "编辑地址失败！");
		}
		a.userId = u.id;
		// Editing leaves the default as it was: only setDefAddress changes it.
		a.isDefault = old.isDefault;
		addresses.set(addresses.indexOf(old), a);
		return Api.ok(null);
	}

	private JsonObject setDefAddress(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Address a = find(u, call.json().get("addressId").getAsLong());
		if (a == null) {
			return Api.fail("50001", "编辑地址失败！");
		}
		for (Address x : addresses) {
			if (x.userId == u.id) {
				x.isDefault = 0;
			}
		}
		a.isDefault = 1;
		return Api.ok(null);
	}

	private JsonObject deleteAddress(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Address a = find(u, call.json().get("addressId").getAsLong());
		if (a == null) {
			return Api.fail("50001", "编辑地址失败！");
		}
		addresses.remove(a);
		return Api.ok(null);
	}

	/** The user's default address; data null when there is none. */
	private JsonObject getMyDefAddress(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		for (Address a : addresses) {
			if (a.userId == u.id && a.isDefault == 1) {
				return Api.ok(gson.toJsonTree(a));
			}
		}
		return Api.ok(JsonNull.INSTANCE);
	}
}
