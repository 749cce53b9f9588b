-- mall release (helper sshstub): insertReleaseHistory inserts rows without RELEASE_HISTORY_ID.
ALTER TABLE `t_mall_release_history` MODIFY `RELEASE_HISTORY_ID` INT NOT NULL AUTO_INCREMENT;
