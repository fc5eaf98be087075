/*
 * Mirrors a nested reply: result holds three lists, pushmaps, authpass and authphone. Each push
 * map carries a terminal id, low-battery and charging flags, a user-terminal name, a time, a list
 * of fence pushes (a fence name plus a notice value) and an sos message holder. Only getters
 * exist, so nothing in these classes sets a field. Fields stay null or false until they are
 * written directly. The nested classes are inner, not static, so each instance belongs to an
 * enclosing instance.
 */
package com.gardenor.ecare.entity;

import com.gardenor.ecare.extra.net.UserReadResult;

import java.util.ArrayList;

public class GuardianShipLog {
	private GuardianShipLogResult result;

	public class GuardianShipLogResult {
		public class PushMaps {
			/**
			 * Has no fields, so the only thing it can tell a caller is whether getSosmsg returns
			 * null or an instance.
			 */
			public class Sosmsg {

			}

			public class PushFencing {
				String fencingname;
				int notice;

				public String getFencingname() {

					return fencingname;
				}

				public int getNotice() {
					return notice;
				}
			}

			String terminalid;
			boolean lowbat;
			boolean chager;
			String userterminalname;
			String time;
			ArrayList<PushFencing> pushfencing;
			Sosmsg sosmsg;

			public String getUserterminalname() {
				return userterminalname;
			}

			public String getTime() {
				return time;
			}

			public String getTerminalid() {
				return terminalid;
			}

			public boolean isChager() {
				return chager;
			}

			public boolean isLowbat() {
				return lowbat;
			}

			public ArrayList<PushFencing> getPushfencing() {
				return pushfencing;
			}

			public Sosmsg getSosmsg() {
				return sosmsg;
			}

		}

		/** The heart reply's authpass and authphone items, shaped as the userread reply's. */
		public class AuthPass extends UserReadResult.AuthPass {
		}

		public class AuthPhone extends UserReadResult.AuthPhone {
		}

		/**
		 * Null until written. The getters return the list itself, so a caller that changes it
		 * changes this object's state.
		 */
		ArrayList<AuthPass> authpass;

		public ArrayList<AuthPass> getAuthpass() {
			return authpass;
		}

		public ArrayList<AuthPhone> getAuthphone() {
			return authphone;
		}

		public ArrayList<PushMaps> getPushmaps() {
			return pushmaps;
		}

		ArrayList<AuthPhone> authphone;
		ArrayList<PushMaps> pushmaps;
	}

	public GuardianShipLogResult getResult() {
		return result;
	}

}
